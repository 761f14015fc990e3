/*
 * Serializable video record that the adapter reads from a download's extra data.
 */
package net.draveza.down.bean;

import java.io.Serializable;

public class VideoBean implements Serializable {
    public String name;
    public String iconUrl;
    public String videoUrl;
    public String videoId;
    public String time;
}
