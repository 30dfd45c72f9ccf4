/*
 * Checks, without playing anything, that the sound both players use opens as audio with frames.
 * WAVPlayer's copy is a file name resolved against the working directory; WAVPlayerA's is a
 * class-path resource beside that class.
 */
package ink.animation;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;

class WAVPlayerTest {

    /** No sound device here: check that each main finds a playable sound where it looks. */
    @Test
    void soundsLoadWhereTheMainsLookForThem() throws Exception {
        WAVPlayer player = new WAVPlayer("4.wav");
        try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(player.getFileName()))) {
            assertTrue(in.getFrameLength() > 0);
        }
        // getResource returns null when the file is missing, so this gives a clear failure before
        // the stream is opened.
        assertNotNull(WAVPlayerA.class.getResource("4.wav"));
        try (AudioInputStream in = AudioSystem.getAudioInputStream(WAVPlayerA.class.getResource("4.wav"))) {
            assertTrue(in.getFrameLength() > 0);
        }
    }
}
