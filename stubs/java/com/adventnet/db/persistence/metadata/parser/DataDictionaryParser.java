// Stand-in for the persistence framework's DataDictionaryParser (not served by any registry). It reads a
// plain data dictionary format of its own, not the framework's:
//   <data-dictionary>
//     <table name="T">
//       <column name="C" data-type="CHAR" max-size="100"/>      (max-size optional)
//       <primary-key columns="C1,C2"/>
//       <foreign-key name="FK" master-table="M" columns="C" master-columns="MC" on-delete="CASCADE"/>
//       <unique-key name="UK" columns="C"/>
//       <index name="IDX" columns="C"/>
//     </table>
//   </data-dictionary>
package com.adventnet.db.persistence.metadata.parser;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.IndexDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.UniqueKeyDefinition;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Opens the URL, parses it with the JDK's DOM parser and adds a TableDefinition for each table
 * element to one DataDictionary. Any failure, whether in reading, parsing or a bad max-size
 * number, comes out as a MetaDataException naming the URL and its cause. Column lists are split on
 * commas and trimmed, and foreign key columns pair with master columns by position. The primary
 * key is named after its table plus _PK. Elements are found with getElementsByTagName, which
 * searches all descendants, not only direct children.
 */
public class DataDictionaryParser {

    public static DataDictionary getDataDictionary(URL url) throws MetaDataException {
        DataDictionary dd = new DataDictionary();
        try (InputStream in = url.openStream()) {
            Element root = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(in).getDocumentElement();
            NodeList tables = root.getElementsByTagName("table");
            for (int i = 0; i < tables.getLength(); i++) {
                dd.addTableDefinition(getTableDefinition((Element) tables.item(i)));
            }
        } catch (Exception e) {
            throw new MetaDataException("Unable to read the data dictionary " + url + " : " + e);
        }
        return dd;
    }

    private static TableDefinition getTableDefinition(Element table) {
        TableDefinition td = new TableDefinition();
        td.setTableName(table.getAttribute("name"));
        for (Element col : children(table, "column")) {
            ColumnDefinition cd = new ColumnDefinition();
            cd.setColumnName(col.getAttribute("name"));
            cd.setDataType(col.getAttribute("data-type"));
            if (col.hasAttribute("max-size")) {
                cd.setMaxLength(Integer.parseInt(col.getAttribute("max-size")));
            }
            td.addColumnDefinition(cd);
        }
        for (Element pk : children(table, "primary-key")) {
            PrimaryKeyDefinition pkd = new PrimaryKeyDefinition();
            pkd.setName(td.getTableName() + "_PK");
            for (String col : pk.getAttribute("columns").split(",")) {
                pkd.addColumnName(col.trim());
            }
            td.setPrimaryKey(pkd);
        }
        for (Element fk : children(table, "foreign-key")) {
            ForeignKeyDefinition fkd = new ForeignKeyDefinition();
            fkd.setName(fk.getAttribute("name"));
            fkd.setMasterTableName(fk.getAttribute("master-table"));
            fkd.setSlaveTableName(td.getTableName());
            fkd.setConstraints("CASCADE".equalsIgnoreCase(fk.getAttribute("on-delete")) ? 1 : 0);
            String[] cols = fk.getAttribute("columns").split(",");
            String[] masterCols = fk.getAttribute("master-columns").split(",");
            for (int j = 0; j < cols.length; j++) {
                ForeignKeyColumnDefinition fkcd = new ForeignKeyColumnDefinition();
                fkcd.setLocalColumnDefinition(td.getColumnDefinitionByName(cols[j]));
                ColumnDefinition masterCol = new ColumnDefinition();
                masterCol.setColumnName(masterCols[j].trim());
                fkcd.setReferencedColumnDefinition(masterCol);
                fkd.addForeignKeyColumns(fkcd);
            }
            td.addForeignKey(fkd);
        }
        for (Element uk : children(table, "unique-key")) {
            UniqueKeyDefinition ukd = new UniqueKeyDefinition();
            ukd.setName(uk.getAttribute("name"));
            for (String col : uk.getAttribute("columns").split(",")) {
                ukd.addColumn(col.trim());
            }
            td.addUniqueKey(ukd);
        }
        for (Element idx : children(table, "index")) {
            IndexDefinition idxd = new IndexDefinition();
            idxd.setName(idx.getAttribute("name"));
            for (String col : idx.getAttribute("columns").split(",")) {
                idxd.addColumn(col.trim());
            }
            td.addIndex(idxd);
        }
        return td;
    }

    private static List<Element> children(Element parent, String tagName) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tagName);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }
}
