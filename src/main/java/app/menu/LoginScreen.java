/*
 * Runs the pre-game sequence in three phases: a graphics and sound choice, an animated intro, and
 * a login form that can turn into a registration form. The constructor builds the layout arrays
 * and text fields from stored settings, then calls createCommands, which wires the soft-key
 * commands and picks the starting phase from whether a graphics level is stored. On each frame,
 * update advances the phase selected by choosingGraphics, introRunning and registerMode, and paint
 * places the fields and draws the matching scene. Input handlers move focus with updateFocus and
 * toggle the remember box. They also send login, reset and register requests through PacketSender,
 * calling connect first when needed.
 */
package app.menu;

import java.util.Vector;

import app.anim.Backdrop;
import app.anim.Cell;
import app.anim.EntityManager;
import app.config.AppInfo;
import app.data.Projectile;
import app.data.RenderOptions;
import bullet.BlastCell;
import app.game.DisplayState;
import app.game.ResourcePaths;
import app.data.Session;
import app.net.Command;
import app.net.Flags;
import app.net.NetState;
import app.net.PacketSender;
import app.ui.Fonts;
import app.ui.BlastListener;
import app.ui.Logger;
import app.ui.ReconnectHandler;
import app.ui.Strings;
import app.ui.Task;
import app.ui.TextBox;
import audio.SoundManager;
import com.badlogic.gdx.Gdx;
import graphics.Canvas;
import graphics.Bitmap;

/**
 * The inherited leftCommand, centerCommand and rightCommand fields are reassigned throughout this
 * class to set what the three soft keys do in each phase.
 */
public class LoginScreen extends BaseScreen
{

    /**
     * Set by login() from the name field, lowercased and trimmed; being static, it outlives this
     * screen instance.
     */
    public static String userName = "";
    /** The main menu has been shown since the game started. */
    public static boolean menuShown;
    /**
     * Set by login() exactly as typed, with no trimming or case change.
     */
    public static String password = "";
    public static Bitmap logoImage;
    /**
     * While set, update raises progressPercent by 2 per frame up to maxProgress, and paint shows
     * it in a dialog until NetState.ready; from 0 with a cap of 15 it runs 2, 4, ..., 14, then 16
     * is cut back to 15.
     */
    public static boolean showProgress;
    public static int progressPercent;
    public static int maxProgress = 15;
    public static boolean isFading;
    /**
     * Either 0 or 1; it selects the checkbox frame at row rememberChecked * 16 and is stored under
     * "remember". A stored -1 is read as 0.
     */
    public static int rememberChecked;
    public static Bitmap checkboxImage;
    public static Bitmap heroSprite;
    public static Bitmap blastImage;
    /**
     * The three saved* fields hold the last values the register command read, lowercased for name
     * and e-mail.
     */
    private static String savedUser;
    private static String savedEmail;
    private static String savedPass;
    public static int soundVolume;
    /**
     * Each flag becomes true once its target reaches its hit line in updateIntro; a hit target is
     * no longer drawn, and the left hit also releases the logo to fall.
     */
    boolean leftFlagHit;
    boolean rightFlagHit;
    /**
     * Set when the form first appears or Back is pressed; update then counts burstTimer up to 20
     * frames and fires the burst once.
     */
    boolean burstPending;
    /**
     * Set to 15 on every update while skipIntro is set, else 0, and added to most intro motions so
     * a skip plays the same path faster.
     */
    int speedBoost;
    int burstTimer;
    /**
     * 0 is the name field and 1 the password field in both modes; 2 is the remember box on the
     * login form and 3 the e-mail field on the register form.
     */
    public int focusIndex;
    /**
     * Where the falling logo stops and where bounceLogo lands it; set in createCommands from
     * panelTop or the name field.
     */
    public int logoTargetY;
    /**
     * ropeX and ropeY are the lower end of the two rope lines drawn from the hero in paintIntro.
     */
    public int ropeX;
    public int ropeY;
    public boolean skipIntro;
    public boolean formVisible;
    /**
     * Selects the wrap rule in moveFloaters; loadSettings sets it to 0.
     */
    public int backdropMode;
    /**
     * Recomputed in every paint call; the tap tests in onKeyPressed and onPointerReleased read it,
     * so hit boxes follow the last painted frame.
     */
    int formLeft;
    private boolean registerMode;
    Command loginCommand;
    Command menuCommand;
    Command skipCommand;
    Command rememberCommand;
    Command soundOnCommand;
    Command soundOffCommand;
    Command selectCommand;
    Command registerCommand;
    Command backCommand;
    /**
     * Grows each intro frame after the left target is hit, so the logo's drop accelerates.
     */
    int fallSpeed;
    /**
     * swayOffset swings the logo left and right under the hero; swayTimer counts 0 to 29 to pick
     * the swing direction.
     */
    int swayOffset;
    int swayTimer;
    /**
     * Quick login sends its request only while this is empty.
     */
    String pendingText = "";
    /**
     * Vertical camera offset: paint translates by -scrollY, so the intro starts 1500 pixels up and
     * scrolls down to 0. update and updateIntro both keep it at or below 0.
     */
    public int scrollY = -1500;
    /**
     * Each landing in bounceLogo reverses bounceSpeed to -bounceHeight and then lowers
     * bounceHeight by 4, giving hops of 17, 13, 9, 5, 1.
     */
    int bounceSpeed = 0;
    int bounceHeight = 17;
    /**
     * Index 0 is the target carried under the logo (left flag), index 1 the free one (right flag).
     */
    public int[] flagX;
    public int[] flagY;
    /**
     * Horizontal positions for the far-cloud, near-cloud and hill rows in paintIntro, one entry
     * per row.
     */
    int[] farCloudX;
    int[] nearCloudX;
    int[] hillX;
    /**
     * Cleared when the burst fires, which stops the three spark images on the form.
     */
    boolean showSparks;
    /**
     * Four drifting clouds moved by moveFloaters and drawn 1500 pixels above their stored y in
     * paintIntro.
     */
    int[] floaterX;
    int[] floaterY;
    int[] floaterDx;
    int[] floaterDy;
    /**
     * True while the graphics and sound choice is shown.
     */
    public boolean choosingGraphics;
    /**
     * True while the intro animation plays; cleared when the logo settles or Back is pressed.
     */
    public boolean introRunning;
    /**
     * Top of the form panel; paint lays the fields out from it.
     */
    int panelTop;
    public int heroX;
    public int heroY;
    public int logoX;
    public int logoY;
    int markerY;
    /**
     * fieldWidth is the width of each text field; fieldInset is how far hideFields pushes the
     * fields past the screen edges.
     */
    int fieldWidth;
    int fieldInset;
    private TextBox userField;
    private TextBox passwordField;
    private TextBox emailField;

    /**
     * Runs once when the class loads. Any exception from the image loads is printed and those
     * images stay null, but the assignments after the try still run.
     */
    static
    {
        try
        {
            // The object is created only for what its constructor does; the reference is not kept.
            new BlastListener(DisplayState.load(ResourcePaths.rootPath + "gui"));
            checkboxImage = Bitmap.fromPath("/remember.png");
            heroSprite = Projectile.heroImage;
            blastImage = BlastCell.frames;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        savedUser = "";
        savedEmail = "";
        savedPass = "";
        soundVolume = 50;
    }

    /**
     * The constructor builds the layout from DisplayState.width and height, restores stored
     * settings, and ends in createCommands, which fixes the starting phase.
     */
    public LoginScreen()
    {
        // Both targets start 15 pixels past the right edge and are moved left by updateIntro.
        int[] temp = new int[2];
        temp[0] = DisplayState.width + 15;
        temp[1] = DisplayState.width + 15;
        flagX = temp;
        flagY = new int[2];
        int width = DisplayState.width;
        // Seven entries each, matching the seven cloud rows drawn in paintIntro.
        farCloudX = new int[]
                {
                        -50, 0, 30, width / 2, width - 10, width + 20, 100
                };
        nearCloudX = new int[]
                {
                        width / 2 - 20, 50, width / 2 + 40, 100, width - 40, width - 10, 100
                };
        // Four entries, one per hill row in paintIntro.
        int[] temp2 = new int[4];
        temp2[0] = width - 80;
        temp2[1] = width / 2;
        temp2[2] = width / 2 - 50;
        temp2[3] = 30;
        hillX = temp2;

        showSparks = true;
        int[] temp3 = new int[4];
        temp3[0] = width;
        temp3[1] = width + 100;
        temp3[2] = width - 10;
        temp3[3] = width + 50;
        floaterX = temp3;
        // The floaters start near or past the right edge and move left; their vertical speed stays
        // 0 until backdropMode 1 wraps them.
        floaterY = new int[]
                {
                        40, 70, 90, 160
                };
        floaterDx = new int[]
                {
                        -5, -3, -4, -3
                };
        floaterDy = new int[4];
        screenName = " LoginScr screen!";
        // loadSettings clears choosingGraphics, so the true set after it is the value that counts
        // until createCommands settles the phase from the stored graphics level.
        loadSettings();
        choosingGraphics = true;
        introRunning = true;
        logoImage = GameScreen.titleImage;
        // The particle manager is shared through GameScreen and made here only if missing; the
        // first effect and cell are placed at -100,-100, outside the visible area.
        if (GameScreen.particles == null)
            GameScreen.particles = new EntityManager();
        GameScreen.particles.spawnEffect(-100, -100, (byte) 19);
        // Replaces the shared cell list with an empty one, dropping any cells left from earlier
        // screens.
        GameScreen.cells = new Vector<>();
        new Cell(-100, -100, (byte) 0);
        // A graphics level is read back from storage; -1 means nothing is stored, and level 1 is
        // used.
        GameScreen.graphicsLevel =
                (byte) Logger.readInt("Graphic");
        if (GameScreen.graphicsLevel == -1)
            GameScreen.graphicsLevel = 1;
        // RGB drawing is enabled only when the stored drawRGB value is exactly 0.
        RenderOptions.useDrawRgb =
                Logger.readInt("drawRGB") == 0;
        int top;
        // Screens 200 or more pixels wide leave room for the bottom bar. The panel then starts 125
        // above that; with height 320 and a 20-pixel bar, panelTop is 175.
        if (DisplayState.width >= 200)
            top = DisplayState.height - BaseScreen.bottomBarHeight;
        else
            top = DisplayState.height;
        top -= 125;
        panelTop = top;
        // The hero starts off the left edge at scrollY + 60 = -1440. The logo is 120 below it at
        // -1320, the left target 39 above the logo at -1359, and the right target at -1450.
        heroX = -100;
        heroY = scrollY + 60;
        logoX = -100;
        logoY = heroY + 120;
        flagY[0] = logoY - 39;
        flagY[1] = -1450;
        markerY = DisplayState.centerY - 80;
        // Width minus 30, clamped to 70..99, and forced to 70 below 200; width 240 gives 99, width
        // 176 gives 70.
        fieldWidth = DisplayState.width - 30;
        if (fieldWidth < 70)
            fieldWidth = 70;
        if (fieldWidth > 99)
            fieldWidth = 99;
        if (DisplayState.width < 200)
            fieldWidth = 70;
        // Half the free width plus 29; for width 240 and field 99 that is (141 >> 1) + 29 = 99.
        fieldInset = ((DisplayState.width - fieldWidth) >> 1) + 29;
        userField = new TextBox();
        // Only a starting y; paint sets every field's x and y again on each frame.
        userField.y = DisplayState.centerY - BaseScreen.lineHeight - 9;
        userField.width = fieldWidth;
        userField.height = BaseScreen.lineHeight + 2;
        userField.setFocused(true);
        userField.setInputMode(3);
        passwordField =
                new TextBox();
        passwordField.y = DisplayState.centerY - 4;
        passwordField.width = fieldWidth;
        passwordField.height = BaseScreen.lineHeight + 2;
        passwordField.setFocused(false);
        passwordField.setInputMode(2);
        emailField =
                new TextBox();
        emailField.y = DisplayState.centerY - 8;
        emailField.width = fieldWidth;
        emailField.height = BaseScreen.lineHeight + 2;
        emailField.setFocused(false);
        emailField.setInputMode(3);
        userField.description = "TField ===> tUser login";
        passwordField.description = "TField ===> tPass login";
        emailField.description = "TField ===> tEmail login";
        // Each field's editor is titled with the field's label.
        userField.commandLabel = Strings.userNameLabel();
        passwordField.commandLabel = Strings.passwordLabel();
        emailField.commandLabel = Strings.emailLabel();
        // The last stored name and password are restored into the fields.
        userField.setText(Logger.readString("caroun"));

        passwordField.setText(Logger.readString("caropass"));
        rememberChecked =
                Logger.readInt("remember");
        if (rememberChecked == -1)
            rememberChecked = 0;
        createCommands();
    }

    /**
     * Reads the stored volume and applies it only when above 0; a stored 0 or negative value stays
     * in soundVolume but leaves SoundManager untouched.
     */
    private void loadSettings()
    {
        choosingGraphics = false;
        backdropMode = 0;
        soundVolume = Logger.readInt("sound");
        if (soundVolume > 0)
            SoundManager.setVolume(soundVolume);
    }

    /**
     * The graphics choice screen: prompt and current level name centred, two arrows to either side
     * jittering by frameCount % 3, and the sound on and off labels in the bottom corners.
     * GraphicsLevels.names is indexed by graphicsLevel, which onPointerReleased keeps in 0..2.
     */
    private void drawIntroScene(Canvas g)
    {
        Backdrop.drawBackground(g);

        int yPos = DisplayState.centerY - 38;
        Fonts.labelFont.drawString(g, Strings.graphicsPrompt(), DisplayState.centerX, yPos, 2);
        Fonts.labelFont.drawString(g, GraphicsLevels.names[GameScreen.graphicsLevel], DisplayState.centerX, yPos + 18, 2);
        g.drawRegion(GameScreen2.spriteFrames[3], 0, 0, 13, 11, 4, DisplayState.centerX - 30 + (DisplayState.frameCount % 3), yPos + 27, 3, false);
        g.drawRegion(GameScreen2.spriteFrames[3], 0, 0, 13, 11, 7, DisplayState.centerX + 30 - (DisplayState.frameCount % 3), yPos + 27, 3, false);
        Fonts.labelFont.drawString(g, Strings.soundOnLabel(),
                3, DisplayState.height - 17, 0);
        Fonts.labelFont.drawString(g, Strings.soundOffLabel(),
                DisplayState.width - 8, DisplayState.height - 17, 1);
    }

    /**
     * The factor 2 - i % 2 moves even floaters at twice their speed, so floater 0 with dx -5 moves
     * 10 per frame. speedBoost pushes all of them further left.
     */
    private void moveFloaters()
    {
        for (int i = 0; i < 4; i++)
        {
            floaterX[i] += floaterDx[i] * (2 - i % 2) - speedBoost;
            floaterY[i] += floaterDy[i] * (2 - i % 2);
            // Mode 0 wraps a floater to 50 past the right edge once it is wholly off the left
            // edge.
            if (backdropMode == 0)
                if (floaterX[i] + Backdrop.clouds[(i % 2)].texture.getWidth() < 0)
                    floaterX[i] = DisplayState.width + 50;
            // In mode 1, a floater that rose wholly above the top is set below the screen, rising
            // straight up at one pixel per frame, at an x taken from the frame count.
            if (backdropMode == 1)
                if (floaterY[i] + Backdrop.clouds[(i % 2)].texture.getHeight() < 0)
                {
                    floaterY[i] = DisplayState.height + i * 30;
                    floaterDy[i] = -1;
                    floaterDx[i] = 0;
                    floaterX[i] = (DisplayState.frameCount % 100) + i * 30;
                }
        }
    }

    /**
     * Opens the connection to the session host and port. A reconnect reuses the session provider
     * and sends the platform; otherwise the stored provider and agent are restored. A null agent
     * becomes an empty string, and the provider is applied only when one is stored (not -1). The
     * waiting message is shown in both cases.
     */
    public void connect()
    {
        Flags.get().open(Session.host, Session.port);
        if (Session.reconnect)
        {

            PacketSender.getInstance().setProvider(Session.provider);
            new ReconnectHandler();
            PacketSender.getInstance().setAgent("abc");
            PacketSender.getInstance().sendPlatform();
        }
        else
        {
            Session.provider = (byte) Logger.readInt("provider");
            Session.agent = Logger.readString("agent");
            if (Session.agent == null)
                Session.agent = "";
            if (Session.provider != -1)
            {
                PacketSender.getInstance().setProvider(Session.provider);
                PacketSender.getInstance().setAgent(Session.agent);
            }
        }
        DisplayState.showWaiting(Strings.connectingMessage(), 111111);
    }

    /**
     * Asks for confirmation first. On yes it connects if the link is down, or just shows a wait
     * message, then sends account request 4 with the given name; on no it shows a cancellation
     * message.
     */
    protected void requestPasswordReset(final String s)
    {
        DisplayState.showConfirm(Strings.resetConfirmMessage(), new Task()
                {

                    @Override
                    public void run()
                    {
                        if (!Flags.get().isConnected())
                            connect();
                        else
                            DisplayState.showWaiting(Strings.pleaseWaitMessage());
                        PacketSender.getInstance().sendAccountRequest((byte) 4, s);
                    }
                },
                new Task()
                {

                    @Override
                    public void run()
                    {
                        DisplayState.showMessage(Strings.resetCancelledMessage());
                    }

                }
        );
    }

    /**
     * Reads both fields, then checks name first and password second. An empty password opens a
     * dialog whose OK moves focus and the centre key to the password field.
     */
    public void login()
    {
        userName = userField.getText().toLowerCase().trim();
        password = passwordField.getText();
        if (userName.equals(""))
            DisplayState.showMessage(Strings.emptyUserMessage());
        else if (password.equals(""))
        {
            DisplayState.dialog.show(Strings.emptyPasswordMessage(), null, new Command("OK", new Task()
            {

                @Override
                public void run()
                {
                    DisplayState.closeDialog();
                    focusIndex = 1;
                    userField.setFocused(false);
                    passwordField.setFocused(true);
                    centerCommand = passwordField.command;
                }
            }), null);
            DisplayState.dialog.register();
        }
        else
        {
            // connect() runs when the link was never started, and also when it reports not
            // connected; otherwise a logging-in wait message is shown. The login is then started
            // and sent with the app's version name.
            if (!Flags.get().started) connect();
            else DisplayState.showWaiting(Strings.loggingInMessage(), 1);
            if (!Flags.get().isConnected()) connect();
            PacketSender.getInstance().beginLogin();
            PacketSender.getInstance().sendLogin(userName, password, AppInfo.versionName);
        }
    }

    /**
     * On yes, the sign-up page opens through Gdx.net.openURI; on no, the dialog closes.
     */
    public void openRegistration()
    {
        DisplayState.showConfirm(Strings.registerPrompt(), new Task()
        {

            @Override
            public void run()
            {
                Gdx.net.openURI(AppInfo.signupUrl);
            }

        }, new Task()
        {

            @Override
            public void run()
            {
                DisplayState.closeDialog();
            }

        });
    }

    /**
     * Maps focusIndex to field focus and soft keys. In register mode, 0, 1 and 3 each focus one
     * field with Register on the left and Back on the right. In login mode, 0 and 1 focus a field
     * with Login on the left, and 2 removes all field focus and puts Remember on the left key. Any
     * other value changes nothing.
     */
    public void updateFocus()
    {
        if (registerMode)
        {
            if (focusIndex == 0)
            {
                userField.setFocused(true);
                passwordField.setFocused(false);
                emailField.setFocused(false);
                centerCommand = userField.command;
                leftCommand = registerCommand;
                rightCommand = backCommand;
            }
            if (focusIndex == 1)
            {
                userField.setFocused(false);
                passwordField.setFocused(true);
                emailField.setFocused(false);
                centerCommand = passwordField.command;
                leftCommand = registerCommand;
                rightCommand = backCommand;
            }
            if (focusIndex == 3)
            {
                userField.setFocused(false);
                passwordField.setFocused(false);
                emailField.setFocused(true);
                centerCommand = emailField.command;
                leftCommand = registerCommand;
                rightCommand = backCommand;
            }
        }
        else
        {
            if (focusIndex == 0)
            {
                userField.setFocused(true);
                passwordField.setFocused(false);
                centerCommand = userField.command;
                leftCommand = loginCommand;
            }
            if (focusIndex == 1)
            {
                userField.setFocused(false);
                passwordField.setFocused(true);
                centerCommand = passwordField.command;
                leftCommand = loginCommand;
            }
            if (focusIndex == 2)
            {
                userField.setFocused(false);
                passwordField.setFocused(false);
                centerCommand = null;
                leftCommand = rememberCommand;
            }
        }
    }

    /**
     * Also run by showLoginForm, so it resets focusIndex to 0 and recomputes logoTargetY each
     * time. After building every command it picks the phase from the stored graphics level.
     */
    public void createCommands()
    {
        // On wide screens the logo rests 40 above the panel; on narrow ones, 40 above the name
        // field's current y.
        if (DisplayState.width >= 200)
            logoTargetY = panelTop - 40;
        else
            logoTargetY = userField.y - 40;
        focusIndex = 0;
        loginCommand = new Command(Strings.loginLabel(), new Task()
        {

            @Override
            public void run()
            {
                login();
            }
        });
        // The menu list is rebuilt each time the key is pressed, so the test-mode item follows the
        // current mode.
        menuCommand = new Command("Menu", new Task()
        {

            @Override
            public void run()
            {
                Vector items = new Vector<>();
                items.addElement(new Command(Strings.quickLoginLabel(), new Task()
                {

                    @Override
                    public void run()
                    {
                        // Account request 5 is sent with no name, after connecting or showing a
                        // wait message.
                        if (pendingText.equals(""))
                        {
                            if (!Flags.get().isConnected())
                            {
                                DisplayState.showWaiting(Strings.connectingMessage(), 10);
                                connect();
                            }
                            else
                            {
                                DisplayState.showWaiting(Strings.pleaseWaitMessage());
                            }
                            PacketSender.getInstance().sendAccountRequest((byte) 5, null);
                        }
                    }
                }));
                items.addElement(new Command(Strings.clearDataLabel(), new Task()
                {

                    @Override
                    public void run()
                    {
                        // Clears every stored value, including the saved name, password, graphics
                        // level and sound setting read by this screen.
                        Logger.clearAll();
                    }
                }));
                items.addElement(new Command(Strings.changeServerLabel(), new Task()
                {

                    @Override
                    public void run()
                    {
                        // The link is dropped before the server list opens.
                        PacketSender.getInstance().disconnect();
                        DisplayState.serverScreen.show();
                    }
                }));
                // Offered only in test mode: it overwrites the version code and name, disconnects,
                // reloads app info and returns to the server list.
                if (DisplayState.isTestMode())
                {
                    items.addElement(new Command(Strings.legacyVersionLabel(), new Task()
                    {

                        @Override
                        public void run()
                        {
                            AppInfo.versionCode = 239;
                            AppInfo.versionName = "2.3.9";
                            PacketSender.getInstance().disconnect();
                            AppInfo.reload();
                            DisplayState.serverScreen.show();
                        }
                    }));
                }
                items.addElement(new Command(Strings.exitLabel(), new Task()
                {

                    @Override
                    public void run()
                    {
                        Gdx.app.exit();
                        System.exit(-1);
                        PacketSender.getInstance().disconnect();
                        Flags.get().close(1111);
                    }
                }));
                DisplayState.menu.setItems(items, 0);
            }
        });
        // Only raises the flag; update turns it into speedBoost 15 on the next frame.
        skipCommand = new Command(Strings.skipLabel(), new Task()
        {

            @Override
            public void run()
            {
                skipIntro = true;
            }
        });
        // Leaves the choice screen, starts the intro and stores the chosen level, so later
        // launches skip the choice.
        selectCommand = new Command(Strings.selectLabel(), new Task()
        {

            @Override
            public void run()
            {
                choosingGraphics = false;
                introRunning = true;
                leftCommand = null;
                rightCommand = null;
                centerCommand = skipCommand;
                Logger.writeInt("Graphic", GameScreen.graphicsLevel);
            }
        });
        rememberCommand = new Command(Strings.rememberLabel(), new Task()
        {

            @Override
            public void run()
            {
                toggleRemember();
            }
        });
        soundOnCommand = new Command(Strings.soundOnLabel(), new Task()
        {

            @Override
            public void run()
            {
                choosingGraphics = false;
                introRunning = true;
                // Sound on stores the default volume, 50, as the stored one is 0. Sound off stores 0.
                soundVolume = 50;
                SoundManager.setVolume(soundVolume);
                Logger.writeInt("sound", soundVolume);
                leftCommand = null;
                centerCommand = skipCommand;
                rightCommand = null;
                BaseScreen.clearKeys();
            }
        });
        // Stores 0, which loadSettings later leaves unapplied and which makes createCommands offer
        // Sound on.
        soundOffCommand = new Command(Strings.soundOffLabel(), new Task()
        {

            @Override
            public void run()
            {
                choosingGraphics = false;
                introRunning = true;
                soundVolume = 0;
                SoundManager.setVolume(0);
                Logger.writeInt("sound", soundVolume);
                leftCommand = null;
                centerCommand = skipCommand;
                rightCommand = null;
                BaseScreen.clearKeys();
            }
        });
        backCommand = new Command(Strings.backLabel(), new Task()
        {

            @Override
            public void run()
            {
                // Back restores the finished-intro login state, including the pending burst and
                // scroll 0. updateFocus gives the name field the focus, the centre key and the
                // Login key; the hidden e-mail field gives the focus up.
                registerMode = false;
                focusIndex = 0;
                updateFocus();
                emailField.setFocused(false);
                introRunning = false;
                formVisible = true;
                skipIntro = false;
                burstPending = true;
                scrollY = 0;
                rightCommand = menuCommand;
                BaseScreen.clearKeys();
            }
        });
        registerCommand = new Command(Strings.registerLabel(), new Task()
        {

            @Override
            public void run()
            {
                // The name and e-mail are lowercased; the password is kept as typed, as login()
                // sends it. Every one must be non-empty before anything is sent.
                savedUser = userField.getText().toLowerCase();
                savedPass = passwordField.getText();
                savedEmail = emailField.getText().toLowerCase();
                if (!savedUser.equals("") && !savedEmail.equals("") && !savedPass.equals(""))
                {
                    PacketSender.getInstance().sendRegister(savedUser, savedEmail, savedPass);
                    DisplayState.showWaiting(Strings.pleaseWaitMessage());
                }
                else
                {
                    DisplayState.dialog.show(Strings.missingFieldsMessage(), null, new Command("OK", new Task()
                    {

                        @Override
                        public void run()
                        {
                            DisplayState.closeDialog();
                            focusIndex = 0;
                            userField.setFocused(true);
                            passwordField.setFocused(false);
                            emailField.setFocused(false);
                        }
                    }), null);
                    DisplayState.dialog.register();
                }
            }
        });
        // The shared image cache is kept only at graphics level 2.
        if (GameScreen.graphicsLevel != 2)
            DisplayState.imageCache.clear();
        // A stored graphics level skips the choice screen and starts the intro with Skip on the
        // centre key.
        if (choosingGraphics && Logger.readInt("Graphic") != -1)
        {
            introRunning = true;
            choosingGraphics = false;
            centerCommand = skipCommand;
        }
        // With no stored level, the choice screen shows with Select on the left key.
        if (Logger.readInt("Graphic") == -1)
        {
            choosingGraphics = true;
            leftCommand = selectCommand;
            // The right key turns the sound on when it is stored off, and off otherwise.
            if (Logger.readInt("sound") == 0)
                rightCommand = soundOnCommand;
            else
                rightCommand = soundOffCommand;
        }
    }

    public void paintSky(Canvas g)
    {
        Projectile.paintSky(g);
    }

    /**
     * Paints the intro world in scrolled coordinates. Each row is drawn and advanced only while
     * its y lies in the window from scrollY - 50 to scrollY + height. At scrollY -1500 with height
     * 320 that window is -1550..-1180, so only the first far-cloud row at -1200 shows.
     */
    public void paintIntro(Canvas g)
    {
        g.setColor(0x64CFFD);
        g.fillRect(0, scrollY, DisplayState.width, DisplayState.height, false);
        // This colour is set for the two rope lines drawn after the clouds.
        g.setColor(0x742A00);
        for (int i = 0; i < 4; i++)
            g.drawImage(Backdrop.clouds[i % 2], floaterX[i], floaterY[i] - 1500, 0, false);

        for (int i = 0; i < 7; i++)
        {
            int yPos = i * 120 - 1200;
            if (yPos < scrollY - 50 || yPos > scrollY + DisplayState.height)
                continue;
            g.drawImage(Backdrop.clouds[0], farCloudX[i],
                    yPos, 0, false);
            farCloudX[i] = farCloudX[i] + speedBoost;
        }

        for (int i = 0; i < 7; i++)
        {
            int yPos = i * 200 - 1100;
            if (yPos < scrollY - 50 || yPos > scrollY + DisplayState.height)
                continue;
            g.drawImage(Backdrop.clouds[1], nearCloudX[i] + i * 4 - 90,
                    yPos, 0, false);
            // Near clouds are pushed by speedBoost only on even frames, half as fast as far
            // clouds.
            if (DisplayState.frameCount % 2 == 0)
                nearCloudX[i] = nearCloudX[i] + speedBoost;
        }

        for (int i = 0; i < 4; i++)
        {
            int yPos = i * 300 - 700;
            if (yPos < scrollY - 50 || yPos > scrollY + DisplayState.height)
                continue;
            g.drawImage(Projectile.hillImage, hillX[i] - 50, yPos, 0, false);
        }

        g.drawLine(heroX - 5, heroY + 48, ropeX, ropeY, true);
        g.drawLine(heroX + 5, heroY + 48, ropeX, ropeY, true);
        g.drawImage(heroSprite, heroX, heroY, Canvas.HCENTER | Canvas.VCENTER, true);
        // The carrier and left target vanish together once the left target is hit.
        if (!leftFlagHit)
        {
            g.drawImage(Projectile.carrierImage, logoX, logoY - 39, Canvas.HCENTER | Canvas.BOTTOM, true);
            g.drawRegion(blastImage, 0, 0, 15, 15, 2, flagX[0], flagY[0], 0, true);
        }
        if (!rightFlagHit)
            g.drawRegion(blastImage, 0, 0, 15, 15, 2, flagX[1], flagY[1], 0, true);
    }


    /**
     * Draws the login form in a fixed order: background, panel, logo and glow, sparks, rope
     * column, effects, then fields and labels. The panel has 3 columns below width 200, else 4,
     * and is 120 wide in large layout, else 100.
     */
    public void paintLoginForm(Canvas g)
    {
        paintSky(g);
        Backdrop.drawLayers(g);
        Projectile.paintGround(g);

        int columns = 4;

        if (DisplayState.width < 200)
            columns = 3;

        int panelWidth = 100;
        if (DisplayState.largeLayout)
            panelWidth = 120;

        BaseScreen.drawTitledPanel(g, panelTop, columns, panelWidth, "");
        g.drawImage(logoImage, logoX, logoY, 3, false);

        g.drawImage(GameScreen.titleGlow, logoX + logoImage.texture.getWidth(), userField.y - 50, 3, false);

        if (showSparks)
        {

            g.drawImage(Projectile.sparkImage, DisplayState.width / 2 + 20,
                    userField.y - 95, 0, false);
            g.drawImage(Projectile.sparkImage, DisplayState.width / 2 + 25,
                    userField.y - 70, 0, false);
            g.drawImage(Projectile.sparkImage, DisplayState.width / 2 + 17,
                    userField.y - 63, 0, false);
        }

        // One rope image per 21 pixels of panel height, plus one. With height 320, panelTop 175
        // and a 20-pixel header and bottom bar, that is 105 / 21 = 5, so six images.
        int rows = (DisplayState.height - panelTop - BaseScreen.headerHeight - BaseScreen.bottomBarHeight) / 21;

        for (int i = 0; i < rows + 1; i++)
        {
            g.drawImage(Projectile.ropeImage, userField.x + 65, i * 21 + (panelTop + BaseScreen.headerHeight), 0, false);
        }

        GameScreen.particles.paint(g);
        for (int i = 0; i < GameScreen.cells.size(); i++)
            GameScreen.cells.elementAt(i).paint(g);

        userField.paint(g);

        Fonts.labelFont.drawString(g, Strings.userNameLabel() + ":", userField.x - 59, userField.y + 4, 0, false);
        g.setClip(0, 0, DisplayState.width, DisplayState.height);

        // Moves the password field 28 below the name field, overriding the y set in paint; the tap
        // tests read this value.
        passwordField.y = userField.y + 28;
        Fonts.labelFont.drawString(g, Strings.passwordLabel() + ":", passwordField.x - 59, passwordField.y, 0);
        // Narrow screens shift the remember, forgot and register labels 30 left, and languages
        // other than 0 shift them 30 more; the tap boxes in onPointerReleased use the same shifts.
        int shift = 30;
        if (DisplayState.width >= 200) shift = 0;
        int rowY = passwordField.y + 36 - 10;
        Fonts.labelFont.drawString(g, Strings.rememberLabel(), formLeft + 120 - shift - (Strings.language == 0 ? 0 : 30), rowY, 0, true);

        g.drawRegion(checkboxImage, 0, rememberChecked * 16, 18, 16, 0, formLeft + 150 - shift, rowY, 0, false);
        Fonts.labelFont.drawString(g, Strings.forgotPasswordLabel() + "?", formLeft + 10 - shift - (Strings.language == 0 ? 0 : 30), passwordField.y + 35 + 10, 0, true);
        Fonts.labelFont.drawString(g, Strings.registerLabel(), formLeft + 120 - shift - (Strings.language != 0 ? 30 : 0), passwordField.y + 35 + 10, 0, true);
        passwordField.paint(g);
    }

    /**
     * Like paintLoginForm but with the version name at the top right and the fields in order name,
     * e-mail (+28), password (+56). There is no remember box, forgot label or register label.
     */
    public void paintRegisterForm(Canvas g)
    {
        paintSky(g);
        Backdrop.drawLayers(g);
        Projectile.paintGround(g);

        Fonts.smallFont.drawString(g, AppInfo.versionName, DisplayState.width - 2, 2, 1);

        int columns = 4;
        if (DisplayState.width < 200)
            columns = 3;

        int panelWidth = 100;
        if (DisplayState.largeLayout)
            panelWidth = 120;

        BaseScreen.drawTitledPanel(g, panelTop, columns, panelWidth, "");
        g.drawImage(logoImage, logoX, logoY, 3, false);
        g.drawImage(GameScreen.titleGlow, DisplayState.width / 2 + 50, userField.y - 50, 3, false);

        if (showSparks)
        {

            g.drawImage(Projectile.sparkImage, DisplayState.width / 2 + 20, userField.y - 95, 0, false);
            g.drawImage(Projectile.sparkImage, DisplayState.width / 2 + 25, userField.y - 70, 0, false);
            g.drawImage(Projectile.sparkImage, DisplayState.width / 2 + 17, userField.y - 63, 0, false);
        }

        int rows = ((DisplayState.height - panelTop - BaseScreen.headerHeight - BaseScreen.bottomBarHeight) / 21);

        for (int i = 0; i < rows + 1; i++)
            g.drawImage(Projectile.ropeImage, userField.x + 65, (i * 21 + (panelTop + BaseScreen.headerHeight)), 0, false);

        GameScreen.particles.paint(g);
        for (int i = 0; i < GameScreen.cells.size(); i++)
            GameScreen.cells.elementAt(i).paint(g);

        userField.paint(g);
        Fonts.labelFont.drawString(g, Strings.userNameLabel() + ":", userField.x - 59, userField.y + 4, 0, false);
        g.setClip(0, 0, DisplayState.width, DisplayState.height);
        emailField.y = userField.y + 28;
        Fonts.labelFont.drawString(g, Strings.emailLabel() + ":", emailField.x - 59, emailField.y, 0);
        emailField.paint(g);
        g.setClip(0, 0, DisplayState.width, DisplayState.height);
        passwordField.y = userField.y + 56;
        Fonts.labelFont.drawString(g, Strings.passwordLabel() + ":", passwordField.x - 59, passwordField.y, 0);
        passwordField.paint(g);
    }

    /**
     * Runs each intro frame. The hero moves right; past mid-screen it drives the left target left,
     * and past a third of the width the right target. While the left target holds, the logo sways
     * under the hero. Once the left target passes the hero, the logo falls with growing speed, the
     * camera follows, and the form appears when the logo drops 10 below its target.
     */
    public void updateIntro()
    {
        heroX += speedBoost + 2;
        if (heroX >= ((DisplayState.width) / 2 - 10))
        {
            flagX[0] -= speedBoost + 10;
            if (!leftFlagHit)
                GameScreen.particles.spawnEffect(flagX[0] + 20, flagY[0] + 5, (byte) 19);
        }
        if (flagX[1] > -15 && heroX > (DisplayState.width / 3))
        {
            flagX[1] -= speedBoost + 12;
            if (!rightFlagHit)
            {
                if (speedBoost == 0)
                    GameScreen.particles.spawnEffect(flagX[1] + 20, flagY[1] + 5, (byte) 19);
            }
        }
        if (!leftFlagHit)
        {
            logoX = heroX + swayOffset;
            ropeX = logoX - 1;
            ropeY = logoY - 40;
            // swayTimer cycles 0..29; on even frames the offset falls while the timer is at most
            // 15 and rises after, so the logo swings back and forth.
            swayTimer++;
            if (swayTimer == 30)
                swayTimer = 0;
            if (DisplayState.frameCount % 2 == 0)
            {
                if (swayTimer <= 15)
                    swayOffset--;
                else
                    swayOffset++;
            }
        }
        // The right target is hit when it is on screen and within 80 to the right of the hero.
        // Cells are always made, but particles only at normal speed.
        if (flagX[1] <= DisplayState.width && heroX >= 0 && flagX[1] <= heroX + 80 && !rightFlagHit)
        {
            rightFlagHit = true;
            new Cell(heroX + 80, heroY, (byte) 0);
            if (speedBoost == 0)
            {
                for (int i = 0; i < 6; i++)
                    GameScreen.particles.spawn(heroX + 80, heroY, Logger.random(i + 1),

                            Logger.randomBetween(-8, -5), (byte) 3);
            }
        }
        // This block runs every frame after the left target passes 12 left of the hero; the
        // leftFlagHit check keeps the hit effects to the first frame.
        if (flagX[0] <= DisplayState.width && heroX >= 0 && flagX[0] <= heroX - 12)
        {
            if (!leftFlagHit)
            {
                leftFlagHit = true;
                new Cell(ropeX, ropeY, (byte) 0);
                if (speedBoost == 0)
                    for (int j = 0; j < 6; j++)
                        GameScreen.particles.spawn(ropeX, ropeY, Logger.random(j + 1),

                                Logger.randomBetween(-8, -5), (byte) 3);
            }
            // The logo drifts left 2 per frame, or 7 twice over when skipping, but not past width
            // / 2 - 20.
            if (leftFlagHit)
                logoX -= speedBoost / 3 + 2;
            if (speedBoost == 15)
                logoX -= speedBoost / 3 + 2;
            if (logoX < (DisplayState.width) / 2 - 20)
                logoX = (DisplayState.width) / 2 - 20;
            // With no boost, fallSpeed runs 1, 2, 3..., so the logo moves 0, 1, 1, 2, 2... pixels
            // per frame.
            fallSpeed += speedBoost + 1;
            logoY += fallSpeed / 2 + speedBoost;
            for (int l = 0; l < floaterY.length; l++)
                floaterY[l] -= speedBoost + 2;

            // The camera follows only while no cells remain or while skipping.
            if (GameScreen.cells.size() == 0 || speedBoost != 0)
                scrollY += fallSpeed / 2 + 2 + speedBoost;
            if (scrollY > 0)
                scrollY = 0;
            ropeX = (heroX + swayOffset) - 1;
            // the logo has dropped into place: show the login form
            if (logoY > logoTargetY + 10)
            {
                logoY = logoTargetY + 10;
                introRunning = false;
                formVisible = true;
                skipIntro = false;
                burstPending = true;
                scrollY = 0;
                centerCommand = userField.command;
                rightCommand = menuCommand;
                leftCommand = loginCommand;
            }
        }
    }

    /**
     * Flips between 0 and 1 and stores the new value at once.
     */
    public void toggleRemember()
    {
        rememberChecked = rememberChecked == 0 ? 1 : 0;
        Logger.writeInt("remember", rememberChecked);
    }

    /**
     * Name and e-mail go off the left edge and password off the right by fieldInset; paint resets
     * all x positions on the next frame.
     */
    public void hideFields()
    {
        userField.x = -fieldInset;
        passwordField.x = DisplayState.width + fieldInset;
        emailField.x = -fieldInset;
    }

    /**
     * Leaving register mode reruns createCommands, which resets focus to the name field and
     * recomputes logoTargetY.
     */
    public void showLoginForm()
    {
        registerMode = false;
        leftCommand = loginCommand;
        createCommands();
    }

    /**
     * Clears all three fields, including the name and password restored from storage.
     */
    public void showRegisterForm()
    {
        registerMode = true;
        userField.clear();
        emailField.clear();
        passwordField.clear();

    }

    /**
     * Exceptions from any step here are printed and dropped, so a failed handler leaves the screen
     * running.
     */
    @Override
    public void onKeyPressed(int x, int y, int pointer)
    {
        try
        {
            super.onKeyPressed(x, y, pointer);

            if (formVisible)
            {
                // The up and down keys move focusIndex through 0..2 with wrap-around in both
                // modes.
                if (DisplayState.keys[2])
                {
                    focusIndex--;
                    if (focusIndex < 0)
                        focusIndex = 2;
                    updateFocus();
                    BaseScreen.clearKeys();
                }
                if (DisplayState.keys[8])
                {
                    focusIndex++;
                    if (focusIndex > 2)
                        focusIndex = 0;
                    BaseScreen.clearKeys();
                    updateFocus();
                }

                // in register mode the fields are 0, 1 and 3
                if (registerMode)
                {
                    // A first tap on a field focuses it; a tap on the already focused field opens
                    // its editor. Its current text is kept in savedText before either happens.
                    if (DisplayState.tapped[pointer] && DisplayState.contains(userField.x, userField.y, userField.width, userField.height, pointer))
                    {
                        userField.savedText = userField.getText();
                        if (focusIndex != 0)
                            focusIndex = 0;
                        else
                            userField.openEditor();
                        updateFocus();
                    }
                    if (DisplayState.tapped[pointer] && DisplayState.contains(passwordField.x, passwordField.y, passwordField.width, passwordField.height, pointer))
                    {
                        passwordField.savedText = passwordField.getText();
                        if (focusIndex != 1)
                            focusIndex = 1;
                        else
                            passwordField.openEditor();
                        updateFocus();
                    }
                    if (DisplayState.tapped[pointer] && DisplayState.contains(emailField.x, emailField.y, emailField.width, emailField.height, pointer))
                    {
                        emailField.savedText = emailField.getText();
                        if (focusIndex != 3)
                            focusIndex = 3;
                        else
                            emailField.openEditor();
                        updateFocus();
                    }
                }
                else
                {
                    // The checkbox hit box is 30 x 30, shifted as the form is drawn, and just
                    // below the password field.
                    if (DisplayState.tapped[pointer] && DisplayState.contains(formLeft + 140 - (DisplayState.width >= 200 ? 0 : 30), passwordField.y + 28, 30, 30, pointer))
                        toggleRemember();
                    if (DisplayState.tapped[pointer] && DisplayState.contains(userField.x, userField.y, userField.width, userField.height, pointer))
                    {
                        userField.savedText = userField.getText();
                        if (focusIndex != 0)
                            focusIndex = 0;
                        else
                            userField.openEditor();
                        updateFocus();
                    }
                    if (DisplayState.tapped[pointer] && DisplayState.contains(passwordField.x, passwordField.y, passwordField.width, passwordField.height, pointer))
                    {
                        passwordField.savedText = passwordField.getText();
                        if (focusIndex != 1)
                            focusIndex = 1;
                        else
                            passwordField.openEditor();
                        updateFocus();
                    }
                }
            }
            if (choosingGraphics)
            {
                boolean[] keys = DisplayState.keys;
                boolean leftKey = keys[4];
                boolean rightKey = keys[6];
                boolean touched = DisplayState.pointerDown[pointer];
            }
            else
            {
                if (!introRunning)
                    return;
                // The skip key or a tap in the 50 by 50 box right of centre sets skipIntro.
                if (DisplayState.keys[13]
                        || DisplayState.tapped[pointer] && DisplayState.contains(DisplayState.centerX, DisplayState.centerY - 25, 50, 50, pointer))
                {
                    skipIntro = true;
                    BaseScreen.clearKeys();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * During the choice screen, a release in the box left of centre raises the level and one right
     * of centre lowers it. Both wrap in 0..2 and store the value, so 2 plus one gives 0.
     */
    @Override
    public void onPointerReleased(int x, int y, int pointer)
    {
        super.onPointerReleased(x, y, pointer);
        if (choosingGraphics)
        {
            if (DisplayState.contains(DisplayState.centerX - 50, DisplayState.centerY - 25, 50, 50, pointer))
            {
                GameScreen.graphicsLevel++;

                if (GameScreen.graphicsLevel > 2)
                    GameScreen.graphicsLevel = 0;
                Logger.writeInt("Graphic", GameScreen.graphicsLevel);
                BaseScreen.clearKeys();
            }

            if (DisplayState.contains(DisplayState.centerX, DisplayState.centerY - 25, 50, 50, pointer))
            {
                GameScreen.graphicsLevel--;

                if (GameScreen.graphicsLevel < 0)
                    GameScreen.graphicsLevel = 2;

                Logger.writeInt("Graphic", GameScreen.graphicsLevel);
                BaseScreen.clearKeys();
            }
        }
        // After the intro, releases on the forgot and register labels act. Their boxes start where
        // paintLoginForm draws them, each 100 by 25.
        if (!introRunning)
        {
            if (!registerMode && DisplayState.contains(formLeft + 10 - (DisplayState.width >= 200 ? 0 : 30) - (Strings.language == 0 ? 0 : 30), passwordField.y + 35 + 10, 100, 25, pointer))
                if (DisplayState.inputMode == DisplayState.NATIVE_INPUT)
                {
                    DisplayState.inputDialog.setup(Strings.userNameLabel(), new Task()
                    {

                        @Override
                        public void run()
                        {
                            String s = DisplayState.inputDialog.textField.getText();
                            // An empty entry sends nothing.
                            if (!s.equals(""))
                                requestPasswordReset(s);
                        }

                    });
                    DisplayState.inputDialog.show();
                }
                else
                {
                    requestPasswordReset(userField.getText());
                }
            if (!registerMode && DisplayState.contains(formLeft + 120 - (DisplayState.width >= 200 ? 0 : 30) - (Strings.language == 0 ? 0 : 30), passwordField.y + 35 + 10, 100, 25, pointer))
                if (AppInfo.signupMode == 2)
                {
                    registerMode = true;
                    rightCommand = backCommand;
                    focusIndex = 0;
                    userField.setFocused(true);
                    passwordField.setFocused(false);
                    emailField.setFocused(false);
                    leftCommand = registerCommand;
                    centerCommand = null;
                    showRegisterForm();
                }
                else
                {
                    openRegistration();
                }
        }
    }

    @Override
    public void paint(Canvas g)
    {
        // the form is centred; narrow screens use a smaller width
        int formWidth = 184 >= DisplayState.width ? 152 : 184;
        // Width 240 gives formLeft 120 - 92 = 28 and fields at x 98; width 176 gives formWidth
        // 152, formLeft 12 and fields at x 82.
        formLeft = DisplayState.width / 2 - formWidth / 2;
        userField.x = formLeft + 70;
        userField.y = panelTop + 25;
        passwordField.x = formLeft + 70;
        passwordField.y = panelTop + 50;
        emailField.x = formLeft + 70;
        emailField.y = panelTop + 75;
        // Large layout drops the password field 10 lower, though the form painters move it again.
        if (DisplayState.largeLayout)
            passwordField.y = panelTop + 60;

        if (choosingGraphics)
        {
            paintSky(g);
            drawIntroScene(g);
        }
        else
        {

            // Shifts drawing down by -scrollY so world y scrollY lands at the screen top; at
            // scrollY -1500 the intro sky is in view.
            g.translate(0, -scrollY);
            if (introRunning)
                paintIntro(g);
            if (registerMode)
                paintRegisterForm(g);
            else
                paintLoginForm(g);
            if (showProgress && !NetState.ready)
                DisplayState.dialog.show(Strings.loadingLabel() + " " + progressPercent + "%", null, null, null);
            AppInfo.paintOverlay(Fonts.labelFont, g);
        }

        // The base screen paints last, over the scene.
        super.paint(g);
    }

    @Override
    public void show()
    {
        // No field receives typed keys until one is focused again, and the fields start off
        // screen.
        DisplayState.activeField = null;
        hideFields();
        userField.name = "TUser";
        passwordField.name = "TPass";
        super.show();
    }

    /** Typed characters go to the field that has focus. */
    @Override
    public void keyTyped(char c)
    {
        if (DisplayState.activeField != null)
            DisplayState.activeField.keyTyped(c);
    }

    /**
     * Each call sets speedBoost from skipIntro, advances the current phase, then updates the
     * shared particles and cells in every phase.
     */
    @Override
    public void update()
    {
        if (scrollY > 0)
            scrollY = 0;

        if (skipIntro)
            speedBoost = 15;
        else
            speedBoost = 0;

        if (choosingGraphics)
        {
            Backdrop.driftClouds();
        }
        else if (introRunning)
        {
            moveFloaters();
            updateIntro();
        }
        else
        {
            // The pre-increment fires the burst on the 20th frame after burstPending is set. The
            // three cells are skipped when the intro was skipped, while both sets of six particles
            // always spawn.
            if (burstPending && ++burstTimer == 20)
            {
                burstTimer = 0;
                burstPending = false;
                GameScreen.particles.spawnEffect(DisplayState.width, 0, DisplayState.width / 2 + 45, userField.y - 50, 0);
                if (!skipIntro)
                {
                    new Cell(DisplayState.width / 2 + 40, userField.y - 80, (byte) 0);
                    new Cell(DisplayState.width / 2 + 40, userField.y - 50, (byte) 0);
                    new Cell(DisplayState.width / 2 + 40, userField.y - 20, (byte) 0);
                }
                for (int i = 0; i < 6; i++)
                    GameScreen.particles.spawn(DisplayState.width / 2 + 40, userField.y - 50, Logger.random(i + 1),

                            Logger.randomBetween(-8, -5), (byte) 3);
                for (int i = 0; i < 6; i++)
                    GameScreen.particles.spawn(DisplayState.width / 2 + 40, userField.y - 50, -Logger.random(i + 1),

                            Logger.randomBetween(-8, -5), (byte) 2);

                showSparks = false;
            }
            if (formVisible)
            {
                // Once the form is visible the logo keeps bouncing on each frame, settling as
                // bounceHeight shrinks.
                bounceLogo();
            }

            Backdrop.driftClouds();
            Backdrop.scrollLayers();
            userField.update();
            passwordField.update();
            emailField.update();
            if (showProgress)
            {
                // The progress count runs only after the intro.
                progressPercent += 2;
                if (progressPercent > maxProgress)
                {
                    progressPercent = maxProgress;
                }
            }
        }
        GameScreen.particles.update(null);
        GameScreen.particles.tick();
        for (int j = 0; j < GameScreen.cells.size(); j++)
            GameScreen.cells.elementAt(j).update();

        super.update();
    }

    /**
     * Called every form frame. The logo arrives 10 below its target, so the first call clamps it
     * and launches a hop at -17. Adding 3 per frame gives steps -14, -11, -8, -5, -2, a peak 40
     * above, before it falls back. Once bounceHeight goes negative, each step lands at once and
     * the logo stays at logoTargetY.
     */
    public void bounceLogo()
    {
        bounceSpeed += 3;
        logoY += bounceSpeed;
        if (logoY > logoTargetY)
        {
            logoY = logoTargetY;
            bounceSpeed = -bounceHeight;
            bounceHeight = bounceHeight - 4;
        }
    }
}
