// Stand-in for the persistence framework's ForeignKeyColumnDefinition (not served by any registry): a foreign key's local column and the column it references.
package com.adventnet.db.persistence.metadata;

public class ForeignKeyColumnDefinition {

    private ColumnDefinition localColumn;
    private ColumnDefinition referencedColumn;

    public ColumnDefinition getLocalColumnDefinition() {
        return localColumn;
    }

    public void setLocalColumnDefinition(ColumnDefinition localColumn) {
        this.localColumn = localColumn;
    }

    public void setReferencedColumnDefinition(ColumnDefinition referencedColumn) {
        this.referencedColumn = referencedColumn;
    }
}
