// Example: a networks table like the discovery wizard's (the wizard is not part of this project), with
// CustomCellRenderer cells, ColumnHeaderRenderer headers, and Add and Edit buttons that open NetworkEntry,
// the Add/Edit Network dialog, on the table's model.
import com.adventnet.me.opmanager.tray.ColumnHeaderRenderer;
import com.adventnet.me.opmanager.tray.CustomCellRenderer;
import com.adventnet.me.opmanager.tray.NetworkEntry;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

public class NetworkEntryExample {

    public static void main(String[] args) {
        // The components are built and shown on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final JDialog wizard = new JDialog((Frame) null, "Networks");
                // The model has the two columns and zero rows, so the table starts empty, and each
                // NetworkEntry gets this same model object.
                final DefaultTableModel model = new DefaultTableModel(new Object[] { "Network", "Netmask" }, 0);
                final JTable table = new JTable(model);
                table.setDefaultRenderer(Object.class, new CustomCellRenderer());
                // The default renderer only covers cells, so each header column gets its own
                // renderer. The loop covers the two columns present now, and a column added later
                // would keep the default header.
                for (int i = 0; i < table.getColumnCount(); i++) {
                    table.getColumnModel().getColumn(i).setHeaderRenderer(new ColumnHeaderRenderer());
                }
                JButton add = new JButton("Add");
                add.addActionListener(e -> new NetworkEntry(wizard, model).setVisible(true));
                JButton edit = new JButton("Edit");
                edit.addActionListener(e -> {
                    // No row sorter is set, so the selected view row is also the model row passed
                    // to the dialog. A value of -1 means no row is selected, and the click does
                    // nothing.
                    int row = table.getSelectedRow();
                    if (row != -1) {
                        // Both cells are cast to String, so a cell holding any other type would
                        // throw ClassCastException here.
                        new NetworkEntry(wizard, (String) model.getValueAt(row, 0), (String) model.getValueAt(row, 1), model, row).setVisible(true);
                    }
                });
                JPanel buttons = new JPanel();
                buttons.add(add);
                buttons.add(edit);
                wizard.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
                wizard.getContentPane().add(buttons, BorderLayout.SOUTH);
                wizard.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                wizard.setSize(400, 300);
                wizard.setVisible(true);
            }
        });
    }
}
