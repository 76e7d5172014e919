/*
 * Lazily created, process-wide holder of one string naming the last screen shown. It reads
 * "Category" until something sets it.
 */
package ru.lanvivan.vvvshop.db;

public class DetectLastScreen {
    private static DetectLastScreen instance;
    private String lastScreen = "Category";

    private DetectLastScreen() {
    }

    public static DetectLastScreen getInstance() {
        if (instance == null) {
            instance = new DetectLastScreen();
        }
        return instance;
    }

    public String getLastScreen() {
        return lastScreen;
    }

    public void setLastScreen(String lastScreen) {
        this.lastScreen = lastScreen;
    }
}
