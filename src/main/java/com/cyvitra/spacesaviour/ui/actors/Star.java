/*
 * Maps star tiers to tint colors and builds the animated highscore star actor. getColor turns a
 * Type, or null, into a library Color constant, and getHighscoreStar uses the highscore tint on an
 * atlas image topped with a small label. The class has only static members.
 */
package com.cyvitra.spacesaviour.ui.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;

public final class Star {

    private Star() {
    }

    public static Color getColor(Type type) {
        // Null falls back to light gray; highscore, the one value left after three checks, reaches
        // the final branch and gets ROYAL.
        if (type == null) {
            return Color.LIGHT_GRAY;
        } else {
            if (type.equals(Type.low)) {
                return Color.GOLD;
            } else if (type.equals(Type.medium)) {
                return Color.MAGENTA;
            } else if (type.equals(Type.high)) {
                return Color.CYAN;
            } else {
                return Color.ROYAL;
            }
        }
    }

    public static Group getHighscoreStar() {
        Group group = new Group();
        group.setOrigin(Align.center);

        Image star = new Image(SS.ATLAS.findRegion("ui/star"));
        star.setColor(Star.getColor(Type.highscore));
        group.setSize(star.getWidth(), star.getHeight());

        Label highscoreLabel = new Label("hs", SS.SKIN);
        highscoreLabel.setFontScale(0.5f);
        // With Align.center the given point is the label's center, so x = width - prefWidth/2 puts
        // its right edge flush with the star's; y is 3 below the middle.
        highscoreLabel.setPosition(star.getWidth() - highscoreLabel.getPrefWidth() / 2, star.getHeight() / 2 - 3, Align.center);

        group.addActor(star);
        group.addActor(highscoreLabel);
        // Each 2.5 s cycle grows by 0.1 over 0.25 s, shrinks back over 0.25 s, then rests 2 s.
        group.addAction(Actions.forever(Actions.sequence(Actions.scaleBy(0.1f, 0.1f, 0.25f), Actions.scaleBy(-0.1f, -0.1f, 0.25f), Actions.delay(2))));

        return group;
    }

    public enum Type {
        low, medium, high, highscore
    }
}
