// Stand-in for the persistence framework's ColumnDefinition (not served by any registry): only the members this project calls.
package com.adventnet.db.persistence.metadata;

public class ColumnDefinition {

    private String columnName;
    private String dataType;
    private boolean nullable = true;
    private int maxLength = -1;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    /** @return the maximum length, -1 where none is given */
    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
