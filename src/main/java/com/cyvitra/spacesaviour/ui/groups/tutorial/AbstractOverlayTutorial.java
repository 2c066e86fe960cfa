/*
 * Base for full-screen tutorial pages. It shows a title panel, a note pointing at the tutorial
 * icon and a tap-to-continue hint, and turns off WindowGroup's particle effect while open. The
 * whole group becomes clickable only after the slide-in time. Any tap after that restores the
 * particle effect and slides the page out.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.ui.buttons.TutorialButton;
import com.cyvitra.spacesaviour.ui.groups.PanelGroup;
import com.cyvitra.spacesaviour.ui.groups.overlay.BottomOverlay;
import com.cyvitra.spacesaviour.ui.groups.window.WindowGroup;

public abstract class AbstractOverlayTutorial extends BottomOverlay {

    protected PanelGroup panelGroup;

    public AbstractOverlayTutorial(String title) {
        super(SS.WIDTH, SS.HEIGHT);

        // overlay
        Image overlay = new Image(SS.ATLAS.findRegion("ui/overlay"));
        overlay.setSize(SS.WIDTH, SS.HEIGHT);
        addActorAt(0, overlay);

        // This is a static flag, so it affects every WindowGroup until touchUp sets it back.
        WindowGroup.SHOW_PARTICLE_EFFECT = false; // turn off particle effect on tutorials

        // title label
        panelGroup = new PanelGroup();
        Label titleLabel = new Label(title, SS.SKIN);
        panelGroup.setSize(titleLabel.getPrefWidth() + 70, 90);
        panelGroup.setPosition(SS.WIDTH / 2 - panelGroup.getWidth() / 2, 775);
        titleLabel.setPosition(panelGroup.getWidth() / 2 - titleLabel.getPrefWidth() / 2, panelGroup.getHeight() / 2 - titleLabel.getHeight() / 2);

        panelGroup.addActor(titleLabel);
        addActor(panelGroup);

        // tutorial note
        Label tutorialNoteLabel = new Label("you can view [LIGHT_GRAY]tutorials[] again by clicking the below icon where ever you see it", SS.SKIN);
        // This changes the font's shared data, so markup tags apply to every label drawing with
        // that font, including the colour tags of continueLabel below.
        tutorialNoteLabel.getStyle().font.getData().markupEnabled = true;
        tutorialNoteLabel.setFontScale(0.5f);
        tutorialNoteLabel.setWidth(400);
        tutorialNoteLabel.setWrap(true);
        tutorialNoteLabel.setAlignment(Align.center);
        tutorialNoteLabel.setPosition(SS.WIDTH / 2 - tutorialNoteLabel.getWidth() / 2, 275);
        addActor(tutorialNoteLabel);

        // tutorial button
        Image tutorialButton = new TutorialButton();
        tutorialButton.setOrigin(Align.center);
        tutorialButton.setScale(0.8f);
        tutorialButton.setPosition(SS.WIDTH / 2, 230, Align.center);
        addActor(tutorialButton);

        // continue label
        Label continueLabel = new Label("[LIGHT_GRAY]tap anywhere to continue[]", SS.SKIN);
        continueLabel.setFontScale(0.4f);
        continueLabel.setWidth(250);
        continueLabel.setWrap(true);
        continueLabel.setAlignment(Align.center);
        continueLabel.setPosition(SS.WIDTH / 2 - continueLabel.getWidth() / 2, 150);
        addActor(continueLabel);

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // The listener goes on the group itself, so a tap anywhere counts; adding it after
                // ANIMATION_TIME keeps taps during the slide-in from closing the page.
                addListener(clickListener);
            }
        }, ANIMATION_TIME);
    }

    @Override
    protected void touchUp(Actor clickedButton) {
        // Ignores taps while the slide-in or slide-out is still running, so the close and the flag
        // reset happen only once.
        if (hasActions()) return;

        WindowGroup.SHOW_PARTICLE_EFFECT = true; // turn particle effect back on

        super.touchUp(closeButton);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // Detaches at 0.25 s, as soon as the slide-out ends and before the base class's
                // own 1 s removal timer fires.
                remove();
            }
        }, ANIMATION_TIME);
    }
}
