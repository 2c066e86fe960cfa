/*
 * Round menu button: an icon picked by the Type constant's name, with a pulse animation, plus a
 * circle and a points image on top. On touch the circle flashes white and a click sound plays; on
 * release its earlier tint comes back.
 */
package com.cyvitra.spacesaviour.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.lib.managers.SoundManager;
import com.cyvitra.spacesaviour.SS;

public class MenuButton extends Group {

    private Image circleImage;

    public MenuButton(Type type) {

        Image icon = new Image(SS.ATLAS.findRegion("buttons/menu/icons/" + type));
        icon.setOrigin(Align.center);
        // Each 2.5 s cycle waits 2 s, then scales up to 1.1 and back over 0.25 s each.
        icon.addAction(Actions.forever(Actions.sequence(Actions.delay(2), Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.25f, Interpolation.sineIn), Actions.scaleTo(1f, 1f, 0.25f, Interpolation.sineOut)))));
        addActor(icon);
        setSize(icon.getWidth(), icon.getHeight());

        circleImage = new Image(SS.ATLAS.findRegion("buttons/menu/circle"));
        // Centered on the icon and shifted 1 unit left.
        circleImage.setPosition(getWidth() / 2 - circleImage.getWidth() / 2 - 1, getHeight() / 2 - circleImage.getHeight() / 2);
        addActor(circleImage);

        Image pointsImage = new Image(SS.ATLAS.findRegion("buttons/menu/points"));
        // Placed 36 right and 39 up from the group's lower-left corner.
        pointsImage.moveBy(36, 39);
        addActor(pointsImage);

        addListener(new ClickListener() {
            private Color color;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                color = new Color(circleImage.getColor());
                circleImage.setColor(Color.WHITE);

                SoundManager.play("sounds/ui/buttonClick.mp3");

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                circleImage.setColor(color);
            }
        });
    }

    /**
     * Only the circle is tinted; the icon and points image keep their colors.
     */
    @Override
    public void setColor(Color color) {
        circleImage.setColor(color);
    }

    public enum Type {
        menu, play, close
    }

}
