package net.caltano.eliminate;

import static org.junit.Assert.*;

import net.caltano.eliminate.account.LoginFragment;
import net.caltano.test.AppTest;

import org.junit.Test;

public class SmokeTest extends AppTest {
    @Test
    public void launches() {
        launch();
        System.out.println("TOP " + top());
        System.out.println(texts(controller.get().getWindow().getDecorView()));
        assertTrue(top() instanceof LoginFragment);
    }
}
