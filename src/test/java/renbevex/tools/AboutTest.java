package renbevex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import renbevex.tools.admin.CtAdmin;
import renbevex.tools.admin.CtAdminFrame;
import renbevex.tools.admin.Gui;

/** The frame title and About read the jar's manifest, so this test's package is not the tool's. */
public class AboutTest {
    static {
        // loads the tool's package from the jar, with its manifest, before the test helper
        CtAdmin.class.getName();
    }

    @Test
    public void titleAndAboutShowTheManifestAndCopyright() throws Exception {
        CtAdminFrame frame = Gui.start();
        assertEquals("Adapter Management", frame.getTitle());
        Gui.on("About gctadmin", about -> {
            String text = Gui.texts(about);
            assertTrue(text, text.contains("Acme Systems -- Adapter Management") && text.contains("Version 1.06")
                    && text.contains("Copyright (C) 1999-2002"));
            Gui.press(about, "OK");
        });
        Gui.run(() -> frame.getJMenuBar().getMenu(3).getItem(0).doClick());
        Gui.done();
    }
}
