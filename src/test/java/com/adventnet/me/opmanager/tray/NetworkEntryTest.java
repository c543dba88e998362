/*
 * Drives the NetworkEntry dialog, which adds a network and netmask row to a shared
 * DefaultTableModel or edits one, and checks the DiscoveryWizardUtil address rules. Each dialog is
 * built, init() is called, its ipAddress and netMask fields are filled, and its buttons are
 * clicked directly. A refusal raises a message dialog. TestUtil.answer is armed before the click,
 * and its FutureTask yields the text of the message it dismissed with OK. The column header
 * renderer and the IPTextField input filter are covered too.
 */
package com.adventnet.me.opmanager.tray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.TestUtil;
import com.adventnet.me.opmanager.beans.IPTextField;

import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class NetworkEntryTest {

    /**
     * JUnit builds a new instance for each test, so rows never carry between tests; within one
     * test every entry shares this model, and the duplicate checks depend on that.
     */
    private DefaultTableModel model = new DefaultTableModel(new Object[] { "Network", "Netmask" }, 0);

    /**
     * Uses the add-mode constructor, which takes no row index, and calls init() before setting the
     * fields.
     */
    private NetworkEntry entry(String ip, String mask) {
        NetworkEntry entry = new NetworkEntry(new JDialog(), model);
        entry.init();
        entry.ipAddress.setText(ip);
        entry.netMask.setText(mask);
        return entry;
    }

    /**
     * Expects the click to be refused with exactly that message, after which the entry reports
     * itself cancelled.
     */
    private void refused(String ip, String mask, String message) throws Exception {
        NetworkEntry entry = entry(ip, mask);
        // Armed before the click so it can answer the message dialog the click raises; get waits
        // up to 10 seconds for the text.
        FutureTask<String> shown = TestUtil.answer("OK");
        entry.addButton.doClick();
        assertEquals(message, shown.get(10, TimeUnit.SECONDS));
        assertTrue(entry.isCancelled());
        entry.dispose();
    }

    @Test
    public void addsValidNetworksAndRefusesOthers() throws Exception {
        // A network with its class default mask is accepted: the entry is not cancelled, reports a
        // change, and appends one row with the network in column 0 and the netmask in column 1.
        NetworkEntry entry = entry("192.168.1.0", "255.255.255.0");
        entry.addButton.doClick();
        assertFalse(entry.isCancelled());
        assertTrue(entry.isValueChanged());
        assertEquals(1, model.getRowCount());
        assertEquals("192.168.1.0", model.getValueAt(0, 0));
        assertEquals("255.255.255.0", model.getValueAt(0, 1));

        refused("192.168.1.0", "255.255.255.0", "This network has been added already.");
        refused("192.168.1.256", "255.255.255.0", "Please enter a valid network address.");
        refused("10.0.0.0", "255.0.255.0", "Please enter a valid netmask.");
        assertEquals(1, model.getRowCount());

        // Close cancels without touching the model, even when the input is valid.
        NetworkEntry closed = entry("10.0.0.0", "255.0.0.0");
        closed.closeButton.doClick();
        assertTrue(closed.isCancelled());
        assertEquals(1, model.getRowCount());
    }

    @Test
    public void editUpdatesItsRow() throws Exception {
        model.addRow(new Object[] { "10.0.0.0", "255.0.0.0" });
        model.addRow(new Object[] { "172.16.0.0", "255.255.0.0" });
        // Edit-mode constructor: it takes the starting address and mask, the model, and the index
        // of the row being edited (1); the title becomes Edit Network.
        NetworkEntry entry = new NetworkEntry(new JDialog(), "172.16.0.0", "255.255.0.0", model, 1);
        entry.init();
        assertEquals("Edit Network", entry.getTitle());
        assertEquals("172.16.0.0", entry.ipAddress.getText());
        entry.ipAddress.setText("172.17.0.0");
        // In edit mode, Add rewrites row 1 in place instead of appending, and row 0 is untouched.
        entry.addButton.doClick();
        assertEquals(2, model.getRowCount());
        assertEquals("172.17.0.0", model.getValueAt(1, 0));
        assertEquals("10.0.0.0", model.getValueAt(0, 0));

        // the row keeps its own address with a new netmask, but may not take another row's address
        entry = new NetworkEntry(new JDialog(), "172.17.0.0", "255.255.0.0", model, 1);
        entry.init();
        entry.netMask.setText("255.255.255.0");
        // Armed in case a message appears, then cancelled unused: changing only the mask while
        // keeping the row's own address is not treated as a duplicate.
        FutureTask<String> shown = TestUtil.answer("OK");
        entry.addButton.doClick();
        shown.cancel(true);
        assertEquals("172.17.0.0", model.getValueAt(1, 0));
        assertEquals("255.255.255.0", model.getValueAt(1, 1));

        entry = new NetworkEntry(new JDialog(), "172.17.0.0", "255.255.255.0", model, 1);
        entry.init();
        // Taking row 0's address is refused as a duplicate, and row 1 keeps its address.
        entry.ipAddress.setText("10.0.0.0");
        shown = TestUtil.answer("OK");
        entry.addButton.doClick();
        assertEquals("This network has been added already.", shown.get(10, TimeUnit.SECONDS));
        assertEquals("172.17.0.0", model.getValueAt(1, 0));
    }

    @Test
    public void headerRendererPaintsWithTheFontAndIconSetOnIt() {
        ColumnHeaderRenderer renderer = new ColumnHeaderRenderer();
        Font font = new Font("Dialog", Font.BOLD, 20);
        Icon icon = new ImageIcon(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));
        renderer.setFont(font);
        renderer.setIcon(icon);
        // Row -1 and column 1 request a header cell; the JButton takes its text from the model's
        // column name and its font and icon from the renderer.
        JButton header = (JButton) renderer.getTableCellRendererComponent(new JTable(model), null, false, false, -1, 1);
        assertEquals("Netmask", header.getText());
        assertEquals(font, header.getFont());
        assertEquals(icon, header.getIcon());
    }

    @Test
    public void netmaskFollowsTheAddressOnFocusLost() {
        NetworkEntry entry = entry("", "");
        String[][] cases = { { "10.1.2.3", "255.0.0.0" }, { "172.16.0.0", "255.255.0.0" }, { "192.168.1.0", "255.255.255.0" }, { "0.1.2.3", "" } };
        for (String[] c : cases) {
            entry.ipAddress.setText(c[0]);
            // The listeners are called directly, so no window has to be shown and no real focus
            // change is needed.
            for (FocusListener l : entry.ipAddress.getFocusListeners()) {
                l.focusLost(new FocusEvent(entry.ipAddress, FocusEvent.FOCUS_LOST));
            }
            assertEquals(c[0], c[1], entry.netMask.getText());
        }
    }

    @Test
    public void addressAndNetmaskRules() {
        assertTrue(DiscoveryWizardUtil.isIPValid("1.0.0.0"));
        assertTrue(DiscoveryWizardUtil.isIPValid("255.255.255.255"));
        // Rejected: a first octet of 0, an octet over 255, three or five parts, an empty part, a
        // trailing dot, a letter, a sign, the empty string and null.
        for (String bad : new String[] { "0.1.1.1", "1.1.1.256", "1.1.1", "1.1.1.1.1", "1..1.1", "1.1.1.", "a.1.1.1", "+1.1.1.1", "", null }) {
            assertFalse(bad, DiscoveryWizardUtil.isIPValid(bad));
        }
        for (String good : new String[] { "255.255.255.255", "255.255.255.0", "255.255.254.0", "128.0.0.0" }) {
            assertTrue(good, DiscoveryWizardUtil.isNetmaskValid(good));
        }
        for (String bad : new String[] { "0.0.0.0", "255.0.255.0", "255.255.255.1", "127.0.0.0", "256.0.0.0" }) {
            assertFalse(bad, DiscoveryWizardUtil.isNetmaskValid(bad));
        }
        assertEquals("255.0.0.0", DiscoveryWizardUtil.getNetmask("127.0.0.1"));
        assertEquals("255.255.0.0", DiscoveryWizardUtil.getNetmask("128.0.0.1"));
        assertEquals("255.255.0.0", DiscoveryWizardUtil.getNetmask("191.255.0.1"));
        assertEquals("255.255.255.0", DiscoveryWizardUtil.getNetmask("192.0.0.1"));
    }

    @Test
    public void ipTextFieldTakesOnlyDigitsAndDots() throws Exception {
        IPTextField field = new IPTextField();
        // Each character is inserted on its own: the digit and the dot are kept, and the letter is
        // dropped.
        field.getDocument().insertString(0, "1", null);
        field.getDocument().insertString(1, ".", null);
        field.getDocument().insertString(2, "a", null);
        assertEquals("1.", field.getText());
    }
}
