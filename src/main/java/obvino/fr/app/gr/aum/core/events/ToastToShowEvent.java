package obvino.fr.app.gr.aum.core.events;

/**
 * A message to show as a Toast (SnackbarToShowEvent shows one as a Snackbar).
 */
public class ToastToShowEvent {
    private final String mMessage;

    public ToastToShowEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
