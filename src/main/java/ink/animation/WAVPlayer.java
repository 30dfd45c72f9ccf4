/*
 * Plays a WAV file from the file system through a javax.sound Clip. play loads the whole file into
 * the clip, starts it and returns at once, so playback continues in the background. A line
 * listener closes the clip when it stops. Any failure in loading or opening is printed, and
 * nothing is played.
 */
package ink.animation;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

public class WAVPlayer {

    private String fileName;

    public WAVPlayer(String fileName){
        setFileName(fileName);
    }

    public void play(){
        try {
            AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(new File(fileName));
            AudioFormat format = audioInputStream.getFormat();
            DataLine.Info info = new DataLine.Info(Clip.class, format);
            Clip audioClip = (Clip) AudioSystem.getLine(info);
            audioClip.open(audioInputStream);
            // The clip has already read the stream during open, so the stream can be closed before
            // playback.
            audioInputStream.close();
            // The line is released once the clip has stopped.
            audioClip.addLineListener(new LineListener() {
                public void update(LineEvent event) {
                    if (event.getType() == LineEvent.Type.STOP)
                        audioClip.close();
                }
            });
            audioClip.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFileName(String fileName){
        this.fileName = fileName;
    }

    public String getFileName(){
        return fileName;
    }

    public static void main(String args[]){
        // The path is relative to the working directory.
        WAVPlayer player = new WAVPlayer("4.wav");
        player.play();
    }

}
