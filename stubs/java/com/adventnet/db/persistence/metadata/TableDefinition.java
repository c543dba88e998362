// Stand-in for the persistence framework's TableDefinition (not served by any registry): only the members this project calls.
// Names are looked up ignoring case; the unique key and index lists are null while a table has none.
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one table's columns, primary key, foreign keys, unique keys and indexes in lists filled by
 * the add and set calls and read back through the getters. Each by-name lookup scans its list in
 * order, compares names ignoring case and returns the first match or null; only the column lookup
 * trims the given name first.
 */
public class TableDefinition {

    private String tableName;
    private String moduleName;
    private boolean template;
    private boolean createTable;
    private List<ColumnDefinition> columns = new ArrayList<>();
    private PrimaryKeyDefinition primaryKey;
    private List<ForeignKeyDefinition> foreignKeys = new ArrayList<>();
    private List<UniqueKeyDefinition> uniqueKeys;
    private List<IndexDefinition> indexes;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public void setCreateTable(boolean createTable) {
        this.createTable = createTable;
    }

    public void addColumnDefinition(ColumnDefinition column) {
        columns.add(column);
    }

    public List<String> getColumnNames() {
        List<String> names = new ArrayList<>();
        for (ColumnDefinition column : columns) {
            names.add(column.getColumnName());
        }
        return names;
    }

    public ColumnDefinition getColumnDefinitionByName(String name) {
        for (ColumnDefinition column : columns) {
            if (column.getColumnName().equalsIgnoreCase(name.trim())) {
                return column;
            }
        }
        return null;
    }

    public PrimaryKeyDefinition getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(PrimaryKeyDefinition primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void addForeignKey(ForeignKeyDefinition foreignKey) {
        foreignKeys.add(foreignKey);
    }

    public List<ForeignKeyDefinition> getForeignKeyList() {
        return foreignKeys;
    }

    public ForeignKeyDefinition getForeignKeyDefinitionByName(String name) {
        for (ForeignKeyDefinition foreignKey : foreignKeys) {
            if (foreignKey.getName().equalsIgnoreCase(name)) {
                return foreignKey;
            }
        }
        return null;
    }

    public void addUniqueKey(UniqueKeyDefinition uniqueKey) {
        if (uniqueKeys == null) {
            uniqueKeys = new ArrayList<>();
        }
        uniqueKeys.add(uniqueKey);
    }

    public List<UniqueKeyDefinition> getUniqueKeys() {
        return uniqueKeys;
    }

    public UniqueKeyDefinition getUniqueKeyDefinitionByName(String name) {
        for (UniqueKeyDefinition uniqueKey : uniqueKeys) {
            if (uniqueKey.getName().equalsIgnoreCase(name)) {
                return uniqueKey;
            }
        }
        return null;
    }

    public void addIndex(IndexDefinition index) {
        if (indexes == null) {
            indexes = new ArrayList<>();
        }
        indexes.add(index);
    }

    public List<IndexDefinition> getIndexes() {
        return indexes;
    }

    public IndexDefinition getIndexDefinitionByName(String name) {
        for (IndexDefinition index : indexes) {
            if (index.getName().equalsIgnoreCase(name)) {
                return index;
            }
        }
        return null;
    }
}
