// Stand-in for the persistence framework's UniqueKeyDefinition (not served by any registry): only the members this project calls.
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

public class UniqueKeyDefinition {

    private String name;
    private List<String> columns = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addColumn(String column) {
        columns.add(column);
    }

    public List<String> getColumns() {
        return columns;
    }
}
