/* Stand-in for the swipe-row library com.daimajia.swipe (no registry here serves it): only what the project calls. A row's surface, its last child, slides sideways to show the view under it. */
package com.daimajia.swipe.util;

public class Attributes {
    public enum Mode { Multiple }
}
