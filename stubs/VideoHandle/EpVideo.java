// Small replacement for the VideoHandle (EpMedia) library's EpVideo, not the real library
// (no registry here serves it); written from the app's calls in VideoMixActivity.
package VideoHandle;

import java.util.ArrayList;
import java.util.List;

/** A video file to edit and the images to draw on it. */
public class EpVideo {
    private final String videoPath;
    private final List<EpDraw> draws = new ArrayList<>();

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    public EpVideo addDraw(EpDraw draw) {
        draws.add(draw);
        return this;
    }

    String getVideoPath() { return videoPath; }
    List<EpDraw> getDraws() { return draws; }
}
