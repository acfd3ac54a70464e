// Stand-in for the host ROM's MAML theme engine (button element), which no registry serves here: this host never
// makes one, so its listener is never called.
package miui.maml.elements;

import miui.maml.ScreenElementRoot;

import org.w3c.dom.Element;

public class ButtonScreenElement extends ScreenElement {
    public interface ButtonActionListener {
        boolean onButtonUp(String name);

        boolean onButtonDown(String name);

        boolean onButtonDoubleClick(String name);

        boolean onButtonLongClick(String name);
    }

    public ButtonScreenElement(Element element, ScreenElementRoot root) {
        super(element, root);
    }

    public void setListener(ButtonActionListener listener) {
    }
}
