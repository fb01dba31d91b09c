/*
 * Display layouts a page component can take, chosen by PageComponent.fromJson.
 */
package com.cymelin.comics.session;

public enum ComponentStyle {
    SmallSquares,
    SmallRectangles,
    MediumSquares,
    BigSquare
}
