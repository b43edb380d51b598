/**
 * Stand-in for the platform's form view: the notifications and messages that a plug-in shows.
 */
package kd.bos.form;

public interface IFormView {
    void showSuccessNotification(String text);

    void showTipNotification(String text);

    void showMessage(String title, String text, MessageTypes type);
}
