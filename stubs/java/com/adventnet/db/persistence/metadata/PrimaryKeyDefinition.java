// Stand-in for the persistence framework's PrimaryKeyDefinition (not served by any registry): only the members this project calls.
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

public class PrimaryKeyDefinition {

    private String name;
    private List<String> columnList = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public void addColumnName(String columnName) {
        columnList.add(columnName);
    }

    public List<String> getColumnList() {
        return columnList;
    }
}
