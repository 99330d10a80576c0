package renbevex.tools.admin;

import static org.junit.Assert.assertEquals;

import java.security.Permission;

import org.junit.Test;

/** With no adapter the tool says so and exits. */
public class NoAdapterTest {
    static {
        System.setProperty("hsm.adapters", "0");
    }

    @Test
    public void noAdapterFoundThenExit() {
        int[] status = { -1 };
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            Gui.answer("No adapters found.", "OK");
            CtAdmin.main(new String[0]);
            Gui.done();
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
    }
}
