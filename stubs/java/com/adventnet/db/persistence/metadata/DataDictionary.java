// Stand-in for the persistence framework's DataDictionary (not served by any registry): the tables of a data dictionary.
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

public class DataDictionary {

    private List<TableDefinition> tableDefinitions = new ArrayList<>();

    public void addTableDefinition(TableDefinition tableDefinition) {
        tableDefinitions.add(tableDefinition);
    }

    public List<TableDefinition> getTableDefinitions() {
        return tableDefinitions;
    }
}
