/**
 * Stand-in for a platform form: prints what it is asked to show.
 */
package kd.bos.form;

import java.io.PrintStream;

/**
 * Prints notices to a stream, where a platform form shows them to the user.
 */
public class PrintFormView implements IFormView {
    private final PrintStream out;

    public PrintFormView(PrintStream out) {
        this.out = out;
    }

    @Override
    public void showSuccessNotification(String text) {
        out.println("[success] " + text);
    }

    @Override
    public void showTipNotification(String text) {
        out.println("[tip] " + text);
    }

    @Override
    public void showMessage(String title, String text, MessageTypes type) {
        out.println("[message " + type + "] " + title + System.lineSeparator() + text);
    }
}
