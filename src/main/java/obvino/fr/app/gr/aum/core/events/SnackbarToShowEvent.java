package obvino.fr.app.gr.aum.core.events;

/**
 * SnackbarToShowEvent event (with a message to display)
 */
public class SnackbarToShowEvent {
    private String mMessage;

    /**
     * The message is copied to a String once. A null message throws NullPointerException here.
     */
    public SnackbarToShowEvent(CharSequence message){
        mMessage = message.toString();
    }

    public String getMessage(){
        return mMessage;
    }
}
