/*
 * Runs one guided swap in a match-3 level. The constructor covers the screen with textureRegion
 * images except for one small opening and adds a hint. While the group is on stage, isValidSwap
 * accepts only the swap of cells (3,4) and (4,4). When a turn ends, advanceEndTurn replaces every
 * child with a full-screen cover, a closing message and a prompt, then calls initCloseTutorial.
 * Each stage fades the group in from alpha 0 over half a second.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.matching;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;

public class ComboTutorial extends AbstractMatchingTutorial {
    public ComboTutorial(LevelInterface levelInterface) {
        super(levelInterface);

        // The four images leave one uncovered rectangle. Left ends and right starts at x 260 and
        // 380; bottom ends and top starts at y 482 and 542. That gives a 120 by 60 opening, wide
        // rather than tall, like the side-by-side pair isValidSwap accepts.
        Image left = new Image(textureRegion);
        left.setSize(260, SS.HEIGHT);
        addActor(left);

        Image right = new Image(textureRegion);
        right.setSize(SS.WIDTH - 380, SS.HEIGHT);
        right.setPosition(380, 0);
        addActor(right);

        Image bottom = new Image(textureRegion);
        bottom.setSize(120, 482);
        bottom.setPosition(260, 0);
        addActor(bottom);

        Image top = new Image(textureRegion);
        top.setSize(120, SS.HEIGHT - 542);
        top.setPosition(260, 542);
        addActor(top);

        Label label = new Label("match the [CYAN]pulsar[] with the " +
                "[GREEN]neutron[] to make it explode", SS.SKIN);
        // The flag is set on the font held by the skin's label style. The labels advanceEndTurn
        // later builds from SS.SKIN share that font, so their color tags render even though they
        // never set the flag.
        label.getStyle().font.getData().markupEnabled = true;
        label.setFontScale(0.7f);
        label.setWidth(400);
        label.setWrap(true);
        label.setAlignment(Align.center);
        label.setPosition(SS.WIDTH / 2 - label.getWidth() / 2, SS.HEIGHT / 2 - label.getHeight() / 2 + 200);
        addActor(label);

        setColor(1, 1, 1, 0);
        addAction(Actions.alpha(1, 0.5f));
    }

    @Override
    public boolean isValidSwap(Vector2 cell1, Vector2 cell2) {
        // Either argument order is accepted. Once step passes 0, every swap is rejected while the
        // group still has a parent; with no parent, the tutorial no longer restricts play.
        if (hasParent()) {
            return step == 0 && ((cell1.x == 3 && cell1.y == 4 && cell2.x == 4 && cell2.y == 4) ||
                    (cell2.x == 3 && cell2.y == 4 && cell1.x == 4 && cell1.y == 4));
        } else {
            return true;
        }
    }

    @Override
    public void advanceEndTurn() {
        // Drops the opening covers and first hint before the next stage is added, so stages never
        // stack.
        clearChildren();

        step++;

        if (step == 1) {
            Image image = new Image(textureRegion);
            image.setSize(SS.WIDTH, SS.HEIGHT);
            addActor(image);

            // Reads the first entry of getTargets, so the level must define at least one target.
            // The number is fixed into the text when the label is built and is not refreshed.
            Label label = new Label("try matching other [LIGHT_GRAY]specials[] with each " +
                    "other\n\nscore at least [LIGHT_GRAY]" + levelInterface.getTargets()[0] + "[] " +
                    "points to complete the level", SS.SKIN);
            label.setFontScale(0.7f);
            label.setWidth(400);
            label.setWrap(true);
            label.setAlignment(Align.center);
            label.setPosition(SS.WIDTH / 2 - label.getWidth() / 2, SS.HEIGHT / 2 - label.getHeight() / 2 + 75);
            addActor(label);

            Label close = new Label("[LIGHT_GRAY]tap anywhere to continue[]", SS.SKIN);
            close.setFontScale(0.5f);
            close.setWidth(250);
            close.setWrap(true);
            close.setAlignment(Align.center);
            close.setPosition(SS.WIDTH / 2 - close.getWidth() / 2, label.getY() - 150);
            addActor(close);

            initCloseTutorial();
        }

        // Resetting alpha to 0 is what lets the alpha action fade the new children in. This also
        // runs when step is past 1, leaving an empty group that fades in.
        setColor(1,1,1,0);
        addAction(Actions.alpha(1, 0.5f));
    }
}
