// Stand-in for the host ROM's MAML theme engine (screen element), which no registry serves here.
package miui.maml.elements;

import miui.maml.ScreenElementRoot;

import org.w3c.dom.Element;

public class ScreenElement {
    public ScreenElement(Element element, ScreenElementRoot root) {
    }
}
