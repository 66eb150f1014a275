/*
 * Releases the host's interpreters when run; every kind value takes the same path, so kind does
 * not change what run does.
 */
package app.vision;

public final class ReleaseTask implements Runnable {
    public final int kind;
    public final CatVisionHandler host;

    public ReleaseTask(CatVisionHandler host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.host.releaseInterpreters();
                return;
            default:
                this.host.releaseInterpreters();
                return;
        }
    }
}
