import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.Test;

class LoginFormTest {
    static GameMIDlet midlet;

    static LoginForm openForm() {
        Emulator.onDisplay(midlet.gameCanvas.screenController::showMenu);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        Emulator.await(() -> midlet.display.getCurrent() instanceof LoginForm);
        return (LoginForm) midlet.display.getCurrent();
    }

    static void choose(LoginForm form, String command) {
        Command chosen = Emulator.get(form, command);
        Emulator.onDisplay(() -> form.commandAction(chosen, form));
    }

    static TextField field(LoginForm form, String name) {
        return Emulator.get(form, name);
    }

    @Test
    void backReturnsToTheMenuAndARememberedLoginFillsTheNextForm() throws Exception {
        midlet = Emulator.start(Emulator.closedGateway());
        LoginForm form = openForm();
        choose(form, "backCommand");
        Emulator.await(() -> midlet.display.getCurrent() == midlet.gameCanvas);
        assertEquals(1, GameConfig.playerSide);

        LoginForm login = openForm();
        Emulator.onDisplay(() -> {
            field(login, "accountField").setString("alice");
            field(login, "passwordField").setString("secret");
            Emulator.<ChoiceGroup>get(login, "genderGroup").setSelectedIndex(1, true);
            Emulator.<ChoiceGroup>get(login, "rememberGroup").setSelectedIndex(0, true);
        });
        choose(login, "loginCommand");
        assertSame(midlet.gameCanvas.imageManager, midlet.gameCanvas.currentScreen);

        LoginForm next = openForm();
        assertEquals("alice", field(next, "accountField").getString());
        assertEquals("secret", field(next, "passwordField").getString());
        assertEquals(1, Emulator.<ChoiceGroup>get(next, "genderGroup").getSelectedIndex());
    }
}
