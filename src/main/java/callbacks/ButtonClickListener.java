package callbacks;

/**
 * A tap on one button of a button group (CustomButtonView, ActionButtonView, help overlay ...);
 * the id says which one.
 */
public interface ButtonClickListener {
    void onButtonClick(int id);
}
