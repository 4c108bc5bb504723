/*
 * Declares an empty final class with no fields or methods.
 */
package app.game.view;

public final class GameStub {
}
