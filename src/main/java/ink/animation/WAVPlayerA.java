/*
 * Plays a sound resource through java.applet.AudioClip. The file name is resolved relative to this
 * class's package on the classpath.
 */
package ink.animation;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;

public class WAVPlayerA {
    private URL url;
    private AudioClip click;

    public WAVPlayerA(String fileName) {
        setURL(fileName);
        click = Applet.newAudioClip(getURL());
    }

    public void play() {
        click.play();
    }

    public void stop() {
        click.stop();
    }

    public void loop(){
        click.loop();
    }

    public void setURL(String fileName) {
        url = WAVPlayerA.class.getResource(fileName);
        // If the resource is not found, getResource returns null, and this call throws.
        System.out.println(url.toExternalForm());
    }



    public URL getURL() {
        return url;
    }

    public static void main(String args[]) {
        WAVPlayerA player = new WAVPlayerA("4.wav");
        System.out.println("before");
        // loop returns at once, so both messages print while the sound repeats.
        player.loop();
        System.out.println("after");
    }

}
