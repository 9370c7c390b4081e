/*
 * One click listener class shared by several LoginFragment views, where the action code picks the
 * effect: 0 toggles the language menu, 1 closes it, 2 and 3 switch language, and any other code
 * toggles terms acceptance.
 */
package app.core;

import android.view.View;

public final class ClickHandler implements View.OnClickListener {
  public final int action;
  public final LoginFragment owner;

  public ClickHandler(LoginFragment owner, int action) {
    this.action = action;
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    switch (action) {
      case 0:
        owner.setLanguageMenuVisible(!owner.languageMenuOpen);
        return;
      case 1:
        owner.setLanguageMenuVisible(false);
        return;
      case 2:
        owner.switchLanguage("pt-BR");
        return;
      case 3:
        owner.switchLanguage("en");
        return;
      default:
        owner.toggleTermsAccepted();
    }
  }
}
