package core.base.ui;

/** A fragment that may consume the back press of the activity that hosts it. */
public interface BackHandler {

    /** @return true when the press was handled and the activity must not go back */
    boolean onBackPressed();
}
