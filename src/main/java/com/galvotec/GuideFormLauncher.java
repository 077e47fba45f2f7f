/*
 * Runnable that builds a new guide form and shows it each time it runs.
 */
package com.galvotec;

final class GuideFormLauncher implements Runnable {

    @Override
    public final void run() {
        GuideForm guideForm = new GuideForm();
        guideForm.setVisible(true);
    }
}
