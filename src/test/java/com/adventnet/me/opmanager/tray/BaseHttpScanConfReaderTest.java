/*
 * Checks that BaseHttpScanConfReader loads the HTTP scan settings from conf/httpscan.conf under
 * NmsUtil.AIM_ROOT, and that it writes them back. Each test gets a fresh temporary home whose conf
 * file the setup writes. The reader is built only after that, because the getters are called right
 * after construction with no separate load step. The write test then builds a second reader to
 * check that the written file reads back the same.
 */
package com.adventnet.me.opmanager.tray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.security.authorization.Coding;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BaseHttpScanConfReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File conf;

    @Before
    public void home() throws Exception {
        // AIM_ROOT is a static field shared by the whole JVM, so restore() sets it back to "."
        // after each test.
        NmsUtil.AIM_ROOT = tmp.getRoot().getPath();
        conf = new File(tmp.newFolder("conf"), "httpscan.conf");
        // The admin password is stored as the "!@#$^" prefix followed by the
        // Coding.convertToNewBase output, while guest's password is bare; both must come back from
        // getPass as plain text.
        Files.writeString(conf.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<HTTPSCAN STATUS=\"true\" LINESTOSCAN=\"25\">\n"
                + "<PORTS><PORT PORTNUM=\"80\"/><PORT PORTNUM=\"8080\"/></PORTS>\n<CREDENTIALS>"
                + "<MAPPING username=\"admin\" password=\"!@#$^" + Coding.convertToNewBase("s3cret") + "\"/>"
                + "<MAPPING username=\"guest\" password=\"plain\"/></CREDENTIALS>\n<OTHER/></HTTPSCAN>\n");
    }

    @After
    public void restore() {
        NmsUtil.AIM_ROOT = ".";
    }

    @Test
    public void readsPortsAndCredentials() {
        BaseHttpScanConfReader reader = new BaseHttpScanConfReader();
        assertTrue(reader.getStatus());
        assertEquals("25", reader.getLinetoScan());
        // The two PORT elements come back joined in document order, with a comma and no spaces.
        assertEquals("80,8080", reader.getPort());
        assertEquals(Arrays.asList("admin", "guest"), reader.getUser());
        assertEquals(Arrays.asList("s3cret", "plain"), reader.getPass());
    }

    @Test
    public void writesPortsAndCredentialsBack() throws Exception {
        BaseHttpScanConfReader reader = new BaseHttpScanConfReader();
        reader.setUser(new Vector(Arrays.asList("admin", "ops")));
        reader.setPass(new Vector(Arrays.asList("s3cret", "")));
        // The port string holds an empty entry and a repeated 443, and the reread below expects
        // "443,8443": empties and repeats are dropped, and first-seen order is kept.
        reader.writeHttpScanFile("443,,8443,443", "5", false);

        String written = Files.readString(conf.toPath());
        assertTrue(written, written.contains("password=\"!@#$^" + Coding.convertToNewBase("s3cret") + "\""));
        // An empty password is still written with the prefix and nothing after it, and it reads
        // back as "".
        assertTrue(written, written.contains("password=\"!@#$^\""));
        BaseHttpScanConfReader again = new BaseHttpScanConfReader();
        assertEquals(false, again.getStatus());
        assertEquals("5", again.getLinetoScan());
        assertEquals("443,8443", again.getPort());
        assertEquals(Arrays.asList("admin", "ops"), again.getUser());
        assertEquals(Arrays.asList("s3cret", ""), again.getPass());
    }
}
