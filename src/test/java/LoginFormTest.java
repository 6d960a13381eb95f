/*
 * Checks that the login form's back command returns to the menu. It then logs in with the remember
 * choice set and no server answering, checks that this still leads on to the hall screen, and
 * checks that the next form is filled with the same account, password and gender choice.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.Test;

class LoginFormTest {
    static TextField field(LoginForm form, String name) {
        return Emulator.get(form, name);
    }

    @Test
    void backReturnsToTheMenuAndARememberedLoginFillsTheNextForm() throws Exception {
        GameMIDlet midlet = Emulator.start(Emulator.closedGateway());
        LoginForm form = Emulator.openLoginForm();
        Emulator.choose(form, "backCommand");
        Emulator.await(() -> midlet.display.getCurrent() == midlet.gameCanvas);
        assertEquals(1, GameConfig.screenState);

        LoginForm login = Emulator.openLoginForm();
        Emulator.onDisplay(() -> {
            field(login, "accountField").setString("alice");
            field(login, "passwordField").setString("secret");
            Emulator.<ChoiceGroup>get(login, "genderGroup").setSelectedIndex(1, true);
            // Index 0 of rememberGroup is selected, so the login is stored for the next form.
            Emulator.<ChoiceGroup>get(login, "rememberGroup").setSelectedIndex(0, true);
        });
        Emulator.choose(login, "loginCommand");
        // Checked at once, since choose waits until the command has run on the display thread.
        assertSame(midlet.gameCanvas.hallScreen, midlet.gameCanvas.currentScreen);

        LoginForm next = Emulator.openLoginForm();
        assertEquals("alice", field(next, "accountField").getString());
        assertEquals("secret", field(next, "passwordField").getString());
        assertEquals(1, Emulator.<ChoiceGroup>get(next, "genderGroup").getSelectedIndex());
    }
}
