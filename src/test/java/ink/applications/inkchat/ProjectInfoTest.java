/*
 * Captures what ProjectInfo.main prints by swapping System.out for an in-memory stream, then
 * checks the output names the program, its version and the running operating system.
 */
package ink.applications.inkchat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ProjectInfoTest {

    @Test
    void mainPrintsNameVersionAndPlatform() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            ProjectInfo.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = buffer.toString();
        assertTrue(text.contains("InkChat 0.9.0"), text);
        assertTrue(text.contains(System.getProperty("os.name")), text);
    }
}
