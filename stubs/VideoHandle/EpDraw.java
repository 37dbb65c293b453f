// Small replacement for the VideoHandle (EpMedia) library's EpDraw, not the real library
// (no registry here serves it); written from the app's calls in VideoMixActivity.
package VideoHandle;

/**
 * An image file drawn over a video: scaled to width x height, its top-left corner at x,y. The app
 * draws still images only, so animation is not used.
 */
public class EpDraw {
    private final String picFilePath;
    private final int picX, picY, picWidth, picHeight;

    public EpDraw(String picFilePath, int picX, int picY, int picWidth, int picHeight, boolean animation) {
        this.picFilePath = picFilePath;
        this.picX = picX;
        this.picY = picY;
        this.picWidth = picWidth;
        this.picHeight = picHeight;
    }

    String getPicFilePath() { return picFilePath; }
    int getPicX() { return picX; }
    int getPicY() { return picY; }
    int getPicWidth() { return picWidth; }
    int getPicHeight() { return picHeight; }
}
