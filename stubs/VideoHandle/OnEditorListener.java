// Small replacement for the VideoHandle (EpMedia) library's OnEditorListener, not the real
// library (no registry here serves it); written from the app's calls in VideoMixActivity.
package VideoHandle;

/** Told how an {@link EpEditor#exec} run goes; called on the editor's worker thread. */
public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    /** Fraction of the input already written, 0 to 1. */
    void onProgress(float progress);
}
