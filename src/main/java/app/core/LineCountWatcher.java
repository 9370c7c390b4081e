/*
 * Reacts to each edit of an EditText inside a TextInputLayout, updating the layout and remembering
 * the line count. Only afterTextChanged does any work. When the text loses lines, it restores the
 * field's minimum height from the layout.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public final class LineCountWatcher implements TextWatcher {
   public final TextInputLayout inputLayout;
   public final EditText editText;
   /**
    * Line count seen after the previous edit, seeded at construction.
    */
   public int lineCount;

   public LineCountWatcher(TextInputLayout inputLayout, EditText editText) {
      this.inputLayout = inputLayout;
      this.editText = editText;
      this.lineCount = editText.getLineCount();
   }

   @Override
   public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

   @Override
   public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

   @Override
   public final void afterTextChanged(Editable editable) {
      this.inputLayout.w(!this.inputLayout.L0, false);
      if (this.inputLayout.v) {
         this.inputLayout.p(editable);
      }

      if (this.inputLayout.D) {
         this.inputLayout.x(editable);
      }

      int nLines = this.editText.getLineCount();
      // The height is reset only when lines drop, as from 3 to 2, and only if it differs; growth
      // just updates the count.
      if (nLines != this.lineCount) {
         if (nLines < this.lineCount && this.editText.getMinimumHeight() != this.inputLayout.E0) {
            this.editText.setMinimumHeight(this.inputLayout.E0);
         }

         this.lineCount = nLines;
      }
   }
}
