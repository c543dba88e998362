// Stand-in for the persistence framework's ForeignKeyDefinition (not served by any registry): only the members this project calls.
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

public class ForeignKeyDefinition {

    private String name;
    private String masterTableName;
    private String slaveTableName;
    /** 1 for ON DELETE CASCADE, 0 for NO ACTION */
    private int constraints = 0;
    private List<ForeignKeyColumnDefinition> fkColumns = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMasterTableName() {
        return masterTableName;
    }

    public void setMasterTableName(String masterTableName) {
        this.masterTableName = masterTableName;
    }

    public String getSlaveTableName() {
        return slaveTableName;
    }

    public void setSlaveTableName(String slaveTableName) {
        this.slaveTableName = slaveTableName;
    }

    public int getConstraints() {
        return constraints;
    }

    public void setConstraints(int constraints) {
        this.constraints = constraints;
    }

    public void addForeignKeyColumns(ForeignKeyColumnDefinition fkColumn) {
        fkColumns.add(fkColumn);
    }

    /** @return the names of the local columns */
    public List<String> getFkColumns() {
        List<String> names = new ArrayList<>();
        for (ForeignKeyColumnDefinition fkColumn : fkColumns) {
            names.add(fkColumn.getLocalColumnDefinition().getColumnName());
        }
        return names;
    }
}
