// Stand-in for the host ROM's MAML theme engine (element factory), which no registry serves here: this host has no
// theme engine, so no tag makes an element.
package miui.maml.elements;

import miui.maml.ScreenElementRoot;

import org.w3c.dom.Element;

public class ScreenElementFactory {
    public ScreenElement createInstance(Element element, ScreenElementRoot root) {
        return null;
    }
}
