/*
 * Decodes each server packet, delivered on the render thread, and routes it to the ProtocolHandler
 * callbacks or straight into the screens and the static state of DisplayState, GameScreen and
 * others. accept() switches on the type byte and reads the body field by field in wire order. The
 * helpers below decode the shared records: room players, unit placements, boss ranges, paths,
 * player and shop lists, and items. Many cases expect an earlier packet to have built their
 * target, such as the lucky screen, the battle managers that setupMatch creates, or the player's
 * pet. Every buffer is closed after its packet.
 */
package app.net;

import java.io.DataInputStream;
import java.io.IOException;

import app.game.DisplayState;
import app.anim.AnimatedTile;
import app.anim.FloatingText;
import app.anim.ParticleField;
import app.entity.BoxUnit;
import app.entity.EntityManager;
import app.menu.AdScreen;
import app.menu.BoardListScreen;
import app.menu.GridScreen;
import app.menu.MenuScreen;
import app.menu.MenuScreen2;
import app.ui.Entity;
import app.ui.Mission;
import app.ui.Tile;
import app.menu.GameScreen;
import app.ui.AnimationState;
import app.ui.BossLabel;
import app.ui.BitmapCache;
import app.ui.PetSkill;
import app.menu.EquipScreen;
import app.menu.InventoryScreen;
import app.menu.SlotSelectScreen;
import app.glyph.GlyphRenderer;
import app.glyph.ItemList;
import bullet.BlastCell;
import graphics.Bitmap;
import app.ui.BossSprites;
import app.ui.Record;
import app.shop.LevelListScreen;
import app.shop.ShopEquipmentScreen;
import app.shop.ShopScreen;
import app.shop.ShopScreen3;
import glyph.Item;
import java.util.Vector;
import app.ui.Logger;
import texture.TextureLoader;

/**
 * The message reader: the connection (Flags) hands it, on the render thread, each packet the
 * server sends and the connection's own events; it turns each into the call the client already
 * has for it (LoginController's ProtocolHandler callbacks, the screens' setters).
 *
 * The incoming type numbers are defined here, once. The server stand-in (stubs/server) answers
 * with these same constants. Payload codes: b byte, s short, i int, bool 1 byte, utf writeUTF,
 * bytes = i length then the bytes; "–" no body. To add a message: a constant in its
 * block below (a number not used yet), and a case in accept() that reads the body in the
 * order the server writes it and makes the call.
 */
public class MessageReader implements Listener {

    // Login and network area.
    /** utf name, i id, i money, i credits: the account logged in → player, onLoginSuccess. */
    public static final byte LOGIN_OK = 1;
    /** utf text: a request failed (wrong password, name taken...) → onErrorMessage. */
    public static final byte ERROR_MESSAGE = 2;
    /** utf text: an answer to show (registered, password reset...) → onServerMessage. */
    public static final byte SERVER_MESSAGE = 3;
    /** utf text: a notice with OK → onNotice. */
    public static final byte NOTICE = 4;
    /** utf text → onInfoMessage. */
    public static final byte INFO_MESSAGE = 5;
    /** utf text: a short notice over the screen → onNotification. */
    public static final byte NOTIFICATION = 6;
    /** –: the server will shut down soon → onServerNotice. */
    public static final byte SERVER_NOTICE = 7;
    /** utf message, utf url: the login was made with an old version → onUpdateAvailable. */
    public static final byte UPDATE_AVAILABLE = 8;
    /** utf message (may hold "@username", shown with the player's name), utf text, b view → onAccountMessage. */
    public static final byte ACCOUNT_MESSAGE = 9;
    /** utf text, bool active, utf sms target, utf prompt → onActivationInfo. */
    public static final byte ACTIVATION_INFO = 10;
    /** utf text, utf sms target, utf prompt → onSmsRequest. */
    public static final byte SMS_REQUEST = 11;
    /** b status (0 done, 2 refused, else failed) → onRequestResult. */
    public static final byte REQUEST_RESULT = 12;
    /** b status (0 done, else failed) → onActionResult. */
    public static final byte ACTION_RESULT = 13;
    /** i sender id, utf sender name, utf text: an inbox message → onChatMessage. */
    public static final byte CHAT_MESSAGE = 14;
    /** i code: an alert for the player → onPlayerAlert (with the local player). */
    public static final byte PLAYER_ALERT = 15;
    /** s id, bytes png: an avatar or icon asked for by id → onIcon. */
    public static final byte ICON = 16;
    /** i player id, utf message: a player left the room or match → onPlayerLeft. */
    public static final byte PLAYER_LEFT = 17;
    /** i player id, bool ready → onPlayerReady. */
    public static final byte PLAYER_READY = 18;
    /** utf text, i player id: a chat line in the room → onChat. */
    public static final byte CHAT = 19;
    /** i coin, b seconds → onCountdown. */
    public static final byte COUNTDOWN = 20;
    /** utf label, utf text: an advert page → AdScreen over the current screen. */
    public static final byte ADVERT = 21;
    /** –: the server ends the session (log out) → onDisconnected, back to the server list. */
    public static final byte LOGGED_OUT = 22;

    // Menus area (40-59): the main menu's lists and the screens it opens.
    /** utf text: the line over the main menu (MenuScreen2.statusText); closes the wait box. */
    public static final byte MENU_STATUS = 40;
    /** b mode, b count, then per room b boards: the rooms of a play mode → the room list (roomView). */
    public static final byte ROOM_LIST = 41;
    /**
     * b mode, b room, b count, then per board b number, utf name, b icon, b players, b max players,
     * i bet, bool locked → the board list (roomScreen), shown if it is not already.
     */
    public static final byte BOARD_LIST = 42;
    /** b count, then per mission b id, utf title, utf subtitle, i progress, i goal, bool claimable → the mission list. */
    public static final byte MISSIONS = 43;
    /** b count, the header lines utf, bool multiplayer: the lucky gift's 12 boxes → GridScreen. */
    public static final byte LUCKY_GIFT = 44;
    /** b box, s icon (sprite index), utf name, i quantity: what an opened box holds → storeSlot. */
    public static final byte LUCKY_BOX = 45;
    /** utf text: the lucky gift is over → the main menu, with the text. */
    public static final byte LUCKY_END = 46;
    /**
     * b count, then per level i formula id, utf title, b lines, the lines utf, bool craftable → the
     * formula screen, shown over the current screen if it is not already.
     */
    public static final byte FORMULA = 47;
    /** b page, player list (as the team area's): the player's friends → the friend screen (the player list screen, mode 1). */
    public static final byte FRIEND_LIST = 48;
    /** i points: the player's points, sent at login → player.points (the menu's player card). */
    public static final byte POINTS = 49;
    /** b box, utf text: the server did not open the box → the lucky gift draws it closed again, the text. */
    public static final byte LUCKY_REFUSED = 50;

    // Team and shop area (80-99). A player list is s count, then per entry: i id, utf name,
    // i level, b level index, i points, i percent, utf team, s avatar id, bool online,
    // b character, utf status, utf note, i contribution (readPlayers).
    /** i team id (0: none), utf team name, utf leader's name: the player's team. */
    public static final byte TEAM_INFO = 80;
    /** b count, then per level title utf name, i lowest level → AnimationState.levelNames/levelThresholds. */
    public static final byte LEVEL_NAMES = 81;
    /** player list (teams: name, leader in the team column, icon as avatar) → onTeamList. */
    public static final byte TEAM_LIST = 82;
    /** b mode (-ranking type), b page, utf title, player list → onRanking. */
    public static final byte RANKING = 83;
    /** b page, player list: a team's members → onTeamMembers. */
    public static final byte TEAM_MEMBERS = 84;
    /** b page, player list: the requests to join the team → onApplicants. */
    public static final byte APPLICANTS = 85;
    /** player list: the players to invite → LoginController.onInviteList. */
    public static final byte INVITE_LIST = 86;
    /** shop list (readShopItems) → the equipment shop. */
    public static final byte EQUIPMENT_SHOP = 87;
    /** shop list → the special shop (ShopScreen3). */
    public static final byte SPECIAL_SHOP = 88;
    /** s count, then per row b id, utf label, i price, i premium price, b score, b level → the squad shop. */
    public static final byte PET_SHOP = 89;
    /** bool open, shop list → the coin shop (ShopScreen); open shows it. */
    public static final byte COIN_SHOP = 90;
    /** i item id, bytes png: a shop item's icon → the coin and special shops. */
    public static final byte SHOP_ICON = 91;
    /** i money, i credits: the player's balances. */
    public static final byte BALANCE = 92;

    // Battle area: the match, its units and turns (-1..-30).
    /**
     * b map, b team, b unit count, b slot count, b first turn (-1: a TURN follows), b n, n × (s x,
     * s y, s size) (x -1: an empty slot): a match of the room's players starts → the unit manager's
     * counts, battleScreen.setupMatch and show.
     */
    public static final byte MATCH_START = -1;
    /** b unit, b seconds, b wind: the unit whose turn it is → the wind, selectEntity, the turn timer. */
    public static final byte TURN = -2;
    /** b unit, s x, s y: a unit walks there → moveEntity. */
    public static final byte UNIT_MOVE = -3;
    /** b unit, b event, i a, i b → the unit's onEvent (1 place, 2 state, 3 goal, 4 flags, 5 lever). */
    public static final byte UNIT_EVENT = -4;
    /** b unit, i id, b type, s x, s y, b dir, b team, i level: a map object (box, lever, mob, boss) → a BoxUnit. */
    public static final byte ADD_UNIT = -5;
    /** b result (0 lost, 1 won, 2 draw), utf text: the match is over → resolveTurn / endDraw, the battle screen's end. */
    public static final byte MATCH_END = -6;
    /**
     * b map, b team, b n, n × (s x, s y, s size), 5 × s equipment: the practice match →
     * menuScreen.startGame (the main menu builds its two players itself).
     */
    public static final byte PRACTICE_START = -7;
    /**
     * b type, utf name, 5 × (b n, n × (s first, s last)) head, body, leg, arm and tail frame ranges,
     * s width, s height, b frame delay, s draw x, s draw y: a sprite boss's frames → BossSprites.bosses.
     */
    public static final byte BOSS_INFO = -8;

    // Battle area: shots and effects (-31..-60).
    /**
     * b teamAlly, b shooter's unit, b kind, b salvos, b kind asked, i id, s angle, b Stage.level,
     * s Stage.triggerFrame, s BlastCell.stepX, s stepY, then the paths and the extra paths, each as
     * b count, then per path s length and length × (s x, s y) → the bullet manager's prepareShot.
     */
    public static final byte SHOT = -31;
    /** s x, s y: the first bullet marked the spot; the plane flies in → aimAt. */
    public static final byte PLANE = -32;
    /** s x, s y → startLaser. */
    public static final byte LASER = -33;
    /** 8 × s: the missile splits → startTripleShot. */
    public static final byte TRIPLE = -34;
    /** s x, s y, s angle → startDelayedShot. */
    public static final byte DELAYED = -35;
    /** s x, s y → startGroupShot. */
    public static final byte GROUP = -36;
    /** s x, s y, s row, s col → setTarget (the salvo of four). */
    public static final byte TARGET = -37;
    /** s x, s y → fireSpread. */
    public static final byte SPREAD = -38;
    /** s y, s x: a strip of cells across the view that lasts three shots → addAnimator. */
    public static final byte STRIP = -39;
    /** b unit, s hp, s full hp, b ticks the view shakes → the unit's applyHealth (its hp bar). */
    public static final byte UNIT_HEALTH = -40;
    /** b mode: 0 snow, 1 rain, -1 a clear sky → the battle screen's weather. */
    public static final byte WEATHER = -41;
    /** utf text: a notice rising over the battle → a FloatingText. */
    public static final byte NOTICE_TEXT = -42;
    /** utf name, s x, s y, b ticks a frame, b first, b last frame: an animated tile on the map → effectList. */
    public static final byte EFFECT_TILE = -43;
    /** utf "<name>_<n>", bytes png: a frame an animated tile asked for → the record store, where it looks. */
    public static final byte TILE_FRAME = -44;

    // Waiting-room area (100-119). A room player is b seat, i id, utf name, b class, b rank,
    // 5 × s equipment part codes; the ready flags follow the room as PLAYER_READY packets.
    /** b n, n × (b item type, b count): the consumable items owned → ShopScreen2's records (the room's item slots). */
    public static final byte ROOM_ITEMS = 100;
    /** b mode, b board number, utf board name, i host id, i bet, b map, b n, n × room player: a board joined → the room opens. */
    public static final byte ROOM_JOINED = 101;
    /** room player: a player sat down at the board → setPlayer. */
    public static final byte PLAYER_JOINED = 102;
    /** i player id: the new host → setHostId. */
    public static final byte HOST_CHANGED = 103;
    /** i bet: the host changed the bet; everyone's ready is cleared → setBet. */
    public static final byte BET_CHANGED = 104;
    /** i player id, b seat: a player moved to another seat → movePlayer. */
    public static final byte SEAT_CHANGED = 105;
    /** b map: the host picked the map → GameScreen2.currentStage, back to the room from the map picker. */
    public static final byte MAP_CHANGED = 106;
    /** bytes: per boss map, the last map last, the character a boss room draws as that map's boss → GameScreen2.bossCharacters. */
    public static final byte BOSS_STAGES = 119;

    // Equipment area. An item record (readItem): bool icon item, i id (one per bag stack), utf
    // name, b kind (0 renewable, 1 VIP), b character, b part (-1 none), s part code, b days left
    // (0 expired), i expiry (seconds since 1970, -1 none), i level needed, b upgrades, b group,
    // b weight, i price, bytes bonuses (flat, percent pairs), 6 x (s x, s y, b w, b h, b offset
    // x, b offset y) the part's frames in glyph/parts<character>.png; an icon item adds i icon
    // id, i count, utf description, bool locked, i owner id, i instance id, utf code.
    /** b kinds, per kind: b kind, s limit, b parts, per part: b part, s n, n item records → GlyphRenderer.setTables. */
    public static final byte GLYPH_TABLES = 60;
    /** b character, i level, b exp %, 10x5 s worn codes, 10x5 s VIP codes, 10 bool VIP look, 5 s base stats → player. */
    public static final byte PROFILE = 61;
    /** 10 x (bool owned, i price, i credit price (-1 none), b hp, b power, b defence) → SlotSelectScreen tables. */
    public static final byte CHARACTERS = 62;
    /** b character: the character chosen → SlotSelectScreen.confirmSelection. */
    public static final byte CHARACTER_CHOSEN = 63;
    /** s n, n item records: the whole bag → EquipScreen.setEntries. */
    public static final byte BAG = 64;
    /** bool added to a stack, item record: one item new in the bag → addItem / addStack. */
    public static final byte BAG_ITEM = 65;
    /** i id (owner id of a locked item), i n: n of a stack used up → InventoryScreen.removeItem. */
    public static final byte ITEM_USED = 66;
    /** i item id, bytes png: an item's icon → EquipScreen.onIconLoaded, EquipScreen2.onIconLoaded. */
    public static final byte ITEM_ICON = 67;
    /** utf prefix, b level, b exp %, b frame delay, b first frame, b last frame, b offset x, b offset y,
     *  4 i worn item ids (-1 none), b n, n x (utf description, bytes png icon) → player.pet, petItems. */
    public static final byte PET = 68;
    /** i frame, bytes png: a frame of the pet → BitmapCache.saveEntry. */
    public static final byte PET_FRAME = 69;
    /** –: the equipment change was saved → EquipScreen.loadEquipped, then it closes. */
    public static final byte EQUIP_SAVED = 70;

    /**
     * The callbacks most cases forward to. A few cases also check whether it is the
     * LoginController, to reach that class's extra methods.
     */
    final ProtocolHandler handler;

    public MessageReader(ProtocolHandler handler) {
        this.handler = handler;
    }

    /** The socket is up; the screen that connected waits for the answer to what it sent. */
    public void start() {
        // Only logged; nothing is sent from here.
        Logger.log("connected");
    }

    public void accept(PacketBuffer packet) {
        // Bodies are read with DataInputStream: big-endian numbers, and writeUTF strings with
        // their 2-byte length.
        DataInputStream in = packet.getDataInput();
        try {
            // Each case must read exactly the fields the server writes, in order. Arguments read
            // inline rely on Java evaluating them left to right; for UPDATE_AVAILABLE, the first
            // readUTF is the message and the second the url.
            switch (packet.packetType) {
            // Login and network area.
            case LOGIN_OK: {
                // The name comes first on the wire but is stored only after onLoginSuccess, so it
                // is held here until then.
                String name = in.readUTF();
                DisplayState.player.id = in.readInt();
                DisplayState.player.money = in.readInt();
                DisplayState.player.credits = in.readInt();
                // The wait box closes before the handler runs.
                DisplayState.closeDialog();
                handler.onLoginSuccess();
                // The player's name is the account's name the server sent, a quick login's guest name too.
                DisplayState.player.name = name;
                break;
            }
            case ERROR_MESSAGE:
                handler.onErrorMessage(in.readUTF());
                break;
            case SERVER_MESSAGE:
                handler.onServerMessage(in.readUTF());
                break;
            case NOTICE:
                handler.onNotice(in.readUTF());
                break;
            case INFO_MESSAGE:
                handler.onInfoMessage(in.readUTF());
                break;
            case NOTIFICATION:
                handler.onNotification(in.readUTF());
                break;
            case SERVER_NOTICE:
                handler.onServerNotice();
                break;
            case UPDATE_AVAILABLE:
                handler.onUpdateAvailable(in.readUTF(), in.readUTF());
                break;
            case ACCOUNT_MESSAGE:
                // Two strings, then the view byte.
                handler.onAccountMessage(in.readUTF(), in.readUTF(), in.readByte());
                break;
            case ACTIVATION_INFO:
                handler.onActivationInfo(in.readUTF(), in.readBoolean(), in.readUTF(), in.readUTF());
                break;
            case SMS_REQUEST:
                handler.onSmsRequest(in.readUTF(), in.readUTF(), in.readUTF());
                break;
            case REQUEST_RESULT:
                handler.onRequestResult(in.readByte());
                break;
            case ACTION_RESULT:
                handler.onActionResult(in.readByte());
                break;
            case CHAT_MESSAGE: {
                // The sender's id, name and text fill the BossLabel's id, title and subtitle.
                BossLabel message = new BossLabel();
                message.id = in.readInt();
                message.title = in.readUTF();
                message.subtitle = in.readUTF();
                handler.onChatMessage(message);
                break;
            }
            case PLAYER_ALERT:
                handler.onPlayerAlert(in.readInt(), DisplayState.player);
                break;
            case ICON: {
                // The short id comes before the int length and the PNG bytes; readFully throws an
                // IOException if the packet ends early.
                short id = in.readShort();
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                TextureLoader image = TextureLoader.loadFile(png, 0, png.length);
                if (handler instanceof LoginController)
                    ((LoginController) handler).onIcon(id, image);
                // The create-team form's icon picker keeps the team icons it asked for.
                if (DisplayState.createTeamScreen != null && DisplayState.currentScreen == DisplayState.createTeamScreen) {
                    DisplayState.icons.addIcon(new app.ui.IconRecord(id, png, png.length));
                    DisplayState.createTeamScreen.onIconLoaded(id);
                }
                break;
            }
            case PLAYER_LEFT:
                handler.onPlayerLeft(in.readInt(), in.readUTF());
                break;
            case PLAYER_READY:
                handler.onPlayerReady(in.readInt(), in.readBoolean());
                break;
            case CHAT:
                handler.onChat(in.readUTF(), in.readInt());
                break;
            case COUNTDOWN:
                handler.onCountdown(in.readInt(), in.readByte());
                break;
            case ADVERT: {
                // The advert's label and text are static and are set before the screen is built
                // and loaded.
                AdScreen.label = in.readUTF();
                AdScreen.text = in.readUTF();
                AdScreen ad = new AdScreen();
                ad.loadContent();
                ad.showFrom(DisplayState.currentScreen);
                break;
            }
            case LOGGED_OUT:
                // A server log-out takes the same route as the client closing the connection
                // itself.
                handler.onDisconnected();
                break;
            // Menus area.
            case MENU_STATUS:
                MenuScreen2.statusText = in.readUTF();
                DisplayState.closeDialog();
                break;
            case ROOM_LIST: {
                byte mode = in.readByte();
                // The room list is rebuilt from scratch; each room keeps only its board count.
                DisplayState.tiles.removeAllElements();
                // The count is read once as the loop starts. A byte reads as -128..127, so a count
                // of 0 or less gives no rooms; the other counted loops here behave the same.
                for (int i = in.readByte(); i > 0; i--) {
                    Tile room = new Tile();
                    room.count = in.readByte();
                    DisplayState.tiles.addElement(room);
                }
                // The boss mode's rooms are the boss maps.
                DisplayState.roomView.bossMaps = mode == 5;
                DisplayState.closeDialog();
                DisplayState.roomView.showFrom(DisplayState.currentScreen);
                break;
            }
            case BOARD_LIST: {
                // The board screen is made on first use. The mode and room index are read before
                // the boards.
                if (DisplayState.roomScreen == null) DisplayState.roomScreen = new BoardListScreen();
                DisplayState.roomScreen.mode = in.readByte();
                DisplayState.tileIndex = in.readByte();
                Vector boards = new Vector();
                for (int i = in.readByte(); i > 0; i--) {
                    Entity board = new Entity();
                    board.number = in.readByte();
                    board.name = in.readUTF();
                    board.iconIndex = in.readByte();
                    board.players = in.readByte();
                    board.maxPlayers = in.readByte();
                    board.bet = in.readInt();
                    board.locked = in.readBoolean();
                    boards.addElement(board);
                }
                DisplayState.roomScreen.setItems(boards);
                DisplayState.closeDialog();
                // Shown only when it is not already showing, so a refresh while it is open updates
                // the list in place.
                if (DisplayState.currentScreen != DisplayState.roomScreen)
                    DisplayState.roomScreen.showFrom(DisplayState.currentScreen);
                break;
            }
            case MISSIONS: {
                Vector missions = new Vector();
                for (int i = in.readByte(); i > 0; i--) {
                    Mission mission = new Mission();
                    mission.id = in.readByte();
                    mission.title = in.readUTF();
                    mission.subtitle = in.readUTF();
                    mission.progress = in.readInt();
                    mission.goal = in.readInt();
                    mission.claimed = in.readBoolean();
                    missions.addElement(mission);
                }
                // The missions go to itemListScreen, which is shown the same way.
                DisplayState.itemListScreen.setItems(missions);
                DisplayState.closeDialog();
                if (DisplayState.currentScreen != DisplayState.itemListScreen)
                    DisplayState.itemListScreen.showFrom(DisplayState.currentScreen);
                break;
            }
            case LUCKY_GIFT: {
                // The header lines are static and are set before the new screen is built; the
                // multiplayer flag comes last on the wire.
                GridScreen.headerLines = new String[in.readByte()];
                for (int i = 0; i < GridScreen.headerLines.length; i++)
                    GridScreen.headerLines[i] = in.readUTF();
                DisplayState.luckyScreen = new GridScreen();
                DisplayState.luckyScreen.multiplayer = in.readBoolean();
                DisplayState.closeDialog();
                DisplayState.luckyScreen.showFrom(DisplayState.currentScreen);
                break;
            }
            case LUCKY_BOX: {
                Item box = new Item();
                box.slot = in.readByte();
                box.spriteIndex = in.readShort();
                box.name = in.readUTF();
                box.quantity = in.readInt();
                // Needs the GridScreen that a LUCKY_GIFT built; the box's slot says which box
                // opened.
                DisplayState.luckyScreen.storeSlot(box);
                break;
            }
            case LUCKY_END:
                // The menu comes back first, then the text is shown.
                DisplayState.menuScreen.show();
                DisplayState.showMessage(in.readUTF());
                break;
            case FORMULA: {
                MenuScreen formula = DisplayState.formulaScreen;
                // The list is rebuilt each time from the levels sent.
                formula.items.removeAllElements();
                for (int i = in.readByte(); i > 0; i--) {
                    int id = in.readInt();
                    String title = in.readUTF();
                    String[] lines = new String[in.readByte()];
                    for (int j = 0; j < lines.length; j++)
                        lines[j] = in.readUTF();
                    // The craftable flag is the last field of each level. It is read as the
                    // constructor's last argument, after the id, title and lines.
                    formula.addItem(new app.ui.GameScreen(id, title, lines, in.readBoolean()));
                }
                DisplayState.closeDialog();
                if (DisplayState.currentScreen != formula) {
                    // Opening the screen fresh starts on the first level.
                    formula.selected = 0;
                    formula.showFrom(DisplayState.currentScreen);
                } else {
                    // A craft's answer: the levels again, for what the player now holds.
                    formula.buildMenu();
                }
                break;
            }
            case FRIEND_LIST:
                // The team screen doubles as the friend screen: the page comes first, then the
                // list in mode 1.
                if (DisplayState.teamScreen == null) DisplayState.teamScreen = new app.menu.TeamScreen();
                DisplayState.teamScreen.page = in.readByte();
                DisplayState.teamScreen.loadList(1, readPlayers(in));
                DisplayState.friendScreen = DisplayState.teamScreen;
                DisplayState.closeDialog();
                DisplayState.menuScreen.showFriendScreen();
                break;
            case POINTS:
                DisplayState.player.points = in.readInt();
                break;
            case LUCKY_REFUSED:
                // The box byte comes before the text; closeSlot needs the lucky screen to be built
                // already.
                DisplayState.luckyScreen.closeSlot(in.readByte());
                DisplayState.showMessage(in.readUTF());
                break;
            // Team and shop area.
            case TEAM_INFO:
                DisplayState.player.teamId = in.readInt();
                DisplayState.player.teamName = in.readUTF();
                DisplayState.player.teamLeader = in.readUTF();
                break;
            case LEVEL_NAMES: {
                // Names and thresholds are read in pairs into two arrays of the same length. With
                // n = 3, each array gets 3 entries, one name and lowest level per title.
                int n = in.readByte();
                AnimationState.levelNames = new String[n];
                AnimationState.levelThresholds = new int[n];
                for (int i = 0; i < n; i++) {
                    AnimationState.levelNames[i] = in.readUTF();
                    AnimationState.levelThresholds[i] = in.readInt();
                }
                break;
            }
            case TEAM_LIST:
                handler.onTeamList(readPlayers(in));
                break;
            case RANKING: {
                // Locals keep the wire order (mode, page, title, then the list), because onRanking
                // takes the list before the title.
                byte mode = in.readByte(), page = in.readByte();
                String title = in.readUTF();
                handler.onRanking(mode, page, readPlayers(in), title);
                break;
            }
            case TEAM_MEMBERS:
                // The page byte comes first, then the list.
                handler.onTeamMembers(in.readByte(), readPlayers(in));
                break;
            case APPLICANTS:
                handler.onApplicants(in.readByte(), readPlayers(in));
                break;
            case INVITE_LIST:
                // Only the LoginController takes invite lists; with any other handler, the list is
                // not read.
                if (handler instanceof LoginController)
                    ((LoginController) handler).onInviteList(readPlayers(in));
                break;
            case EQUIPMENT_SHOP:
                // Both shops are made on first use and are shown over the main menu once filled.
                if (DisplayState.equipmentShopScreen == null) DisplayState.equipmentShopScreen = new ShopEquipmentScreen();
                DisplayState.equipmentShopScreen.setItems(readShopItems(in));
                DisplayState.closeDialog();
                DisplayState.equipmentShopScreen.showFrom(DisplayState.menuScreen);
                break;
            case SPECIAL_SHOP:
                if (DisplayState.specialShopScreen == null) DisplayState.specialShopScreen = new ShopScreen3();
                DisplayState.specialShopScreen.setItems(readShopItems(in));
                DisplayState.closeDialog();
                DisplayState.specialShopScreen.showFrom(DisplayState.menuScreen);
                break;
            case PET_SHOP: {
                Vector rows = new Vector();
                for (int n = in.readShort(); n > 0; n--) {
                    Record r = new Record();
                    r.id = in.readByte();
                    r.label = in.readUTF();
                    r.price = in.readInt();
                    // The premium price goes into creditPrice and the score byte into points.
                    r.creditPrice = in.readInt();
                    r.points = in.readByte();
                    r.level = in.readByte();
                    rows.addElement(r);
                }
                if (DisplayState.petShopScreen == null) DisplayState.petShopScreen = new LevelListScreen();
                DisplayState.petShopScreen.setItems(rows);
                DisplayState.closeDialog();
                DisplayState.petShopScreen.show();
                break;
            }
            case COIN_SHOP: {
                // The open flag comes before the list. The coin shop's items are always replaced,
                // but only open shows the shop.
                boolean open = in.readBoolean();
                if (DisplayState.shopScreen == null) DisplayState.shopScreen = new ShopScreen();
                ((ShopScreen) DisplayState.shopScreen).setItems(readShopItems(in));
                if (open) {
                    DisplayState.closeDialog();
                    DisplayState.shopScreen.showFrom(DisplayState.menuScreen);
                }
                break;
            }
            case SHOP_ICON: {
                // The icon goes to whichever shops exist, and to the coin shop only when it is a
                // ShopScreen.
                int id = in.readInt();
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                if (DisplayState.shopScreen instanceof ShopScreen) ((ShopScreen) DisplayState.shopScreen).setItemData(id, png, png.length);
                if (DisplayState.specialShopScreen != null) DisplayState.specialShopScreen.setIcon(id, png, png.length);
                break;
            }
            case BALANCE:
                DisplayState.player.money = in.readInt();
                DisplayState.player.credits = in.readInt();
                break;
            // Battle area: the match, its units and turns.
            case MATCH_START: {
                // The counts go into the unit manager's statics before setupMatch reads them; the
                // placements follow the first-turn byte.
                byte map = in.readByte(), team = in.readByte();
                EntityManager.entityCount = in.readByte();
                EntityManager.slotCount = in.readByte();
                byte first = in.readByte();
                short[][] units = readUnits(in);
                DisplayState.closeDialog();
                // The three columns from readUnits are the xs, the ys and the sizes. A first of -1
                // leaves the turn to a TURN packet.
                DisplayState.battleScreen.setupMatch(map, team, units[0], units[1], units[2], first);
                DisplayState.battleScreen.show();
                break;
            }
            case TURN: {
                byte unit = in.readByte(), seconds = in.readByte();
                // The wind is stored first; drawHud reads it on the next paint.
                GameScreen.wind = in.readByte();
                GameScreen.units.selectEntity(unit);
                // The turn's seconds are set before the timer is reset.
                GameScreen.timer.setTurnSeconds(seconds);
                GameScreen.timer.reset();
                break;
            }
            case UNIT_MOVE:
                // The unit index, then x and y, read in argument order.
                GameScreen.units.moveEntity(in.readByte(), in.readShort(), in.readShort());
                break;
            case UNIT_EVENT:
                // The array access is evaluated before the arguments, so the unit index is read
                // before the event and its two ints.
                EntityManager.entities[in.readByte()].onEvent(in.readByte(), in.readInt(), in.readInt());
                break;
            case ADD_UNIT: {
                byte unit = in.readByte();
                // The BoxUnit arguments follow the wire: id, type, x, y, then direction, team and
                // level, with the fixed true between y and direction.
                EntityManager.entities[unit] = new BoxUnit(in.readInt(), in.readByte(), in.readShort(), in.readShort(), true,
                        in.readByte(), in.readByte(), in.readInt());
                break;
            }
            case MATCH_END: {
                byte result = in.readByte();
                // Result 2 is a draw. Otherwise result 1 resolves as a win and any other value as
                // a loss, before the screen shows the text.
                if (result == 2) GameScreen.units.endDraw();
                else GameScreen.units.resolveTurn(result == 1);
                DisplayState.battleScreen.endMatch(in.readUTF());
                break;
            }
            case PRACTICE_START: {
                byte map = in.readByte(), team = in.readByte();
                // The same placements as MATCH_START, then five equipment shorts.
                short[][] units = readUnits(in);
                short[] equip = new short[5];
                for (int i = 0; i < equip.length; i++)
                    equip[i] = in.readShort();
                DisplayState.closeDialog();
                DisplayState.menuScreen.startGame(map, team, units[0], units[1], units[2], equip);
                break;
            }
            case BOSS_INFO: {
                // Five lists of part ranges in fixed order, each from readRanges, then the size,
                // the frame delay and the draw offset. The entry is stored under its type byte.
                BossSprites boss = new BossSprites();
                byte type = in.readByte();
                boss.name = in.readUTF();
                boss.headRanges = readRanges(in);
                boss.bodyRanges = readRanges(in);
                boss.legRanges = readRanges(in);
                boss.armRanges = readRanges(in);
                boss.tailRanges = readRanges(in);
                boss.width = in.readShort();
                boss.height = in.readShort();
                boss.frameDelay = in.readByte();
                boss.drawX = in.readShort();
                boss.drawY = in.readShort();
                BossSprites.bosses.put(type, boss);
                break;
            }
            // Battle area: shots and effects.
            case SHOT: {
                // The five leading bytes are read in declaration order: ally team, shooter, kind,
                // salvo count and kind asked.
                byte teamAlly = in.readByte(), unit = in.readByte(), kind = in.readByte(), salvos = in.readByte(), asked = in.readByte();
                int id = in.readInt();
                // The angle, level, trigger frame and steps go into bullet statics before
                // prepareShot runs.
                bullet.TextureLoader.aimAngle = in.readShort();
                bullet.Stage.level = in.readByte();
                bullet.Stage.triggerFrame = in.readShort();
                bullet.BlastCell.stepX = in.readShort();
                bullet.BlastCell.stepY = in.readShort();
                // The main paths, then the extra paths, each split into xs ([0]) and ys ([1]).
                short[][][] paths = readPaths(in), extra = readPaths(in);
                GameScreen.bullets.prepareShot(teamAlly, unit, kind, paths[0], paths[1], salvos, asked, extra[0], extra[1], id);
                break;
            }
            case PLANE:
                GameScreen.bullets.aimAt(in.readShort(), in.readShort());
                break;
            case LASER:
                GameScreen.bullets.startLaser(in.readShort(), in.readShort());
                break;
            case TRIPLE:
                // Eight shorts, passed in wire order.
                GameScreen.bullets.startTripleShot(in.readShort(), in.readShort(), in.readShort(), in.readShort(), in.readShort(),
                        in.readShort(), in.readShort(), in.readShort());
                break;
            case DELAYED:
                GameScreen.bullets.startDelayedShot(in.readShort(), in.readShort(), in.readShort());
                break;
            case GROUP:
                GameScreen.bullets.startGroupShot(in.readShort(), in.readShort());
                break;
            case TARGET:
                GameScreen.bullets.setTarget(in.readShort(), in.readShort(), in.readShort(), in.readShort());
                break;
            case SPREAD:
                GameScreen.bullets.fireSpread(in.readShort(), in.readShort());
                break;
            case STRIP:
                GameScreen.bullets.addAnimator(in.readShort(), in.readShort());
                break;
            case UNIT_HEALTH:
                // The unit index first, then hp, full hp and the ticks the view shakes.
                EntityManager.entities[in.readByte()].applyHealth(in.readShort(), in.readShort(), in.readByte());
                break;
            case WEATHER: {
                byte mode = in.readByte();
                // The weather is cleared first, so any negative mode leaves a clear sky; a mode of
                // 0 or more builds a fresh field reset to that mode.
                GameScreen.weather = null;
                if (mode >= 0) {
                    GameScreen.weather = new ParticleField();
                    GameScreen.weather.reset(mode);
                }
                break;
            }
            case NOTICE_TEXT: {
                // Marked active as it is added; update() and paint() then run it each frame.
                FloatingText notice = new FloatingText(in.readUTF(), null);
                notice.active = true;
                GameScreen.floatingTexts.addElement(notice);
                break;
            }
            case EFFECT_TILE: {
                AnimatedTile tile = new AnimatedTile();
                tile.spriteName = in.readUTF();
                tile.x = in.readShort();
                tile.y = in.readShort();
                tile.frameDelay = in.readByte();
                // The animation begins at its first frame: a first of 2 and a last of 5 starts at
                // 2.
                tile.frameIndex = tile.minFrame = in.readByte();
                tile.maxFrame = in.readByte();
                GameScreen.effectList.addElement(tile);
                break;
            }
            case TILE_FRAME: {
                String key = in.readUTF();
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                // Stored under its key, where the tile looks it up by name.
                Logger.save(key, png);
                break;
            }
            // Waiting-room area.
            case ROOM_ITEMS:
                // Each pair sets the owned count of the item of that type.
                for (int n = in.readByte(); n > 0; n--) {
                    bullet.Item item = app.shop.ShopScreen2.getItem(in.readByte());
                    item.owned = in.readByte();
                }
                break;
            case ROOM_JOINED: {
                // The mode and board number go into the waiting room's statics, and the board's
                // title is stored under that number.
                app.menu.GameScreen2.mode = in.readByte();
                app.menu.GameScreen2.boardNumber = in.readByte();
                app.menu.BoardListScreen.setBoardTitle(app.menu.GameScreen2.boardNumber, in.readUTF());
                // The host and the bet come after the name and before the map.
                int host = in.readInt(), bet = in.readInt();
                app.menu.GameScreen2.currentStage = in.readByte();
                // Eight blank players fill the seats, and each player read replaces the one at its
                // seat index. With two players at seats 0 and 3, the other six stay blank.
                java.util.Vector<AnimationState> players = new java.util.Vector<>();
                for (int i = 0; i < 8; i++)
                    players.addElement(new AnimationState());
                for (int n = in.readByte(); n > 0; n--) {
                    byte seat = in.readByte();
                    players.setElementAt(readRoomPlayer(in), seat);
                }
                // The room screen is made once. The handler hears of the join before the screen
                // gets the players and shows.
                if (DisplayState.waitingRoom == null) DisplayState.waitingRoom = new app.menu.GameScreen2();
                DisplayState.closeDialog();
                handler.onJoinGameSuccess(host, bet, players, app.menu.GameScreen2.currentStage);
                DisplayState.waitingRoom.setPlayers(host, bet, players);
                DisplayState.waitingRoom.show();
                break;
            }
            case PLAYER_JOINED: {
                byte seat = in.readByte();
                // The seat byte, then the room player record.
                DisplayState.waitingRoom.setPlayer(seat, readRoomPlayer(in));
                break;
            }
            case HOST_CHANGED:
                DisplayState.waitingRoom.setHostId(in.readInt());
                break;
            case BET_CHANGED:
                DisplayState.waitingRoom.setBet(in.readInt());
                break;
            case SEAT_CHANGED:
                // The player id, then the new seat.
                DisplayState.waitingRoom.movePlayer(in.readInt(), in.readByte());
                break;
            case MAP_CHANGED:
                app.menu.GameScreen2.currentStage = in.readByte();
                // A new map clears everyone's ready; from the room view, the room comes back.
                DisplayState.waitingRoom.resetReady();
                if (DisplayState.currentScreen == DisplayState.roomView) {
                    DisplayState.closeDialog();
                    DisplayState.waitingRoom.show();
                }
                break;
            case BOSS_STAGES:
                // An int length, then that many bytes, taken whole.
                app.menu.GameScreen2.bossCharacters = new byte[in.readInt()];
                in.readFully(app.menu.GameScreen2.bossCharacters);
                break;
            // Equipment area.
            case GLYPH_TABLES: {
                Vector tables = new Vector();
                // Kinds hold parts, and parts hold items. Each level's count is read just before
                // its entries, so three loops nest, the innermost counted by a short.
                for (int k = in.readByte(); k > 0; k--) {
                    ItemList table = new ItemList(in.readByte());
                    table.limit = in.readShort();
                    table.setItems(new Vector());
                    for (int p = in.readByte(); p > 0; p--) {
                        app.glyph.Item part = new app.glyph.Item(in.readByte());
                        part.setItems(new Vector());
                        for (int n = in.readShort(); n > 0; n--)
                            part.items.addElement(readItem(in));
                        table.items.addElement(part);
                    }
                    tables.addElement(table);
                }
                GlyphRenderer.setTables(tables);
                break;
            }
            case PROFILE: {
                AnimationState p = DisplayState.player;
                p.character = in.readByte();
                // level and profileLevel take the same value.
                p.level = p.profileLevel = in.readInt();
                p.expPercent = in.readByte();
                // Two 10×5 tables, each read character by character with 5 codes apiece, then 10
                // look flags and 5 base stats. The frames are built only after everything is read.
                for (int k = 0; k < 10; k++)
                    for (int i = 0; i < 5; i++)
                        p.equipTable[k][i] = in.readShort();
                for (int k = 0; k < 10; k++)
                    for (int i = 0; i < 5; i++)
                        p.altTable[k][i] = in.readShort();
                for (int k = 0; k < 10; k++)
                    DisplayState.altSkin[k] = in.readBoolean();
                for (int i = 0; i < 5; i++)
                    p.baseStats[i] = in.readShort();
                p.buildEquipFrames(0);
                p.buildAltFrames();
                p.updateAllFrames();
                break;
            }
            case CHARACTERS:
                for (int k = 0; k < 10; k++) {
                    // All six fields of each character are read even when its defence is not
                    // stored, so the next character starts at the right byte.
                    SlotSelectScreen.owned[k] = (byte) (in.readBoolean() ? 1 : 0);
                    SlotSelectScreen.prices[k] = in.readInt();
                    SlotSelectScreen.creditPrices[k] = in.readInt();
                    SlotSelectScreen.hpTable[k] = in.readByte();
                    SlotSelectScreen.powerTable[k] = in.readByte();
                    byte defence = in.readByte();
                    if (k < BlastCell.characterDefence.length) BlastCell.characterDefence[k] = defence;
                }
                // The character screen refreshes its commands when it exists.
                if (DisplayState.optionsScreen != null) DisplayState.optionsScreen.updateCommands();
                break;
            case CHARACTER_CHOSEN:
                SlotSelectScreen.selected = in.readByte();
                DisplayState.closeDialog();
                // Confirms only if the character screen is still the one showing.
                if (DisplayState.currentScreen == DisplayState.optionsScreen) DisplayState.optionsScreen.confirmSelection();
                break;
            case BAG: {
                Vector items = new Vector();
                for (int n = in.readShort(); n > 0; n--)
                    items.addElement(readItem(in));
                // The bag screen takes the list only once it exists and the player's equipment
                // frames are built. Otherwise the list goes to EquipScreen.allItems, where PET
                // looks up worn items.
                if (DisplayState.bagScreen != null && DisplayState.player.equipFrames != null) {
                    DisplayState.bagScreen.setEntries(items);
                    // The selected item's name and text come from the new list.
                    DisplayState.bagScreen.updateSelection();
                } else EquipScreen.allItems = items;
                break;
            }
            case BAG_ITEM: {
                boolean stack = in.readBoolean();
                Item item = readItem(in);
                // Icon items go to a stack, with the flag saying whether they joined an existing
                // one; other items are added singly.
                if (item.hasIcon) DisplayState.bagScreen.addStack(item, stack);
                else DisplayState.bagScreen.addItem(item);
                break;
            }
            case ITEM_USED:
                // The inventory screen is made on demand, so removal works before it has ever been
                // shown.
                if (DisplayState.itemScreen == null) DisplayState.itemScreen = new InventoryScreen();
                DisplayState.itemScreen.removeItem(in.readInt(), in.readInt());
                break;
            case ITEM_ICON: {
                int id = in.readInt();
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                // The icon goes to the bag and pet screens where they exist.
                if (DisplayState.bagScreen != null) DisplayState.bagScreen.onIconLoaded(id, png, png.length);
                if (DisplayState.petScreen != null) DisplayState.petScreen.onIconLoaded(id, png, png.length);
                break;
            }
            case PET: {
                BitmapCache pet = new BitmapCache();
                pet.prefix = in.readUTF();
                pet.level = in.readByte();
                pet.expPercent = in.readByte();
                pet.frameDelay = in.readByte();
                pet.firstFrame = in.readByte();
                pet.lastFrame = in.readByte();
                pet.offsetX = in.readByte();
                pet.offsetY = in.readByte();
                AnimationState p = DisplayState.player;
                // The new pet keeps the earlier pet's frame cache, so frames already received
                // stay.
                if (p.pet != null) pet.cache = p.pet.cache;
                p.pet = pet;
                p.petItems = new Item[4];
                // Each of the 4 worn ids is matched against the icon items in
                // EquipScreen.allItems. The last match wins, and an id with no match leaves its
                // slot null.
                for (int i = 0; i < 4; i++) {
                    int id = in.readInt();
                    for (int j = 0; j < EquipScreen.allItems.size(); j++) {
                        Item item = EquipScreen.allItems.elementAt(j);
                        if (item.hasIcon && item.id == id) p.petItems[i] = item;
                    }
                }
                // The skill count byte, then each skill's description and PNG icon.
                pet.skills = new PetSkill[in.readByte()];
                for (int i = 0; i < pet.skills.length; i++) {
                    pet.skills[i] = new PetSkill();
                    pet.skills[i].description = in.readUTF();
                    byte[] png = new byte[in.readInt()];
                    in.readFully(png);
                    pet.skills[i].icon = Bitmap.fromBytes(png, 0, png.length);
                }
                // The pet screen refreshes only when it exists.
                if (DisplayState.petScreen != null) {
                    DisplayState.petScreen.loadSkills();
                    DisplayState.petScreen.refreshSlots();
                    DisplayState.petScreen.compareSelected();
                }
                break;
            }
            case PET_FRAME: {
                int frame = in.readInt();
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                // Needs a pet set by an earlier PET packet; the frame is saved in its cache.
                DisplayState.player.pet.saveEntry(frame, png, (short) png.length);
                break;
            }
            case EQUIP_SAVED:
                // The equipped items are reloaded before the screen closes.
                DisplayState.bagScreen.loadEquipped();
                DisplayState.bagScreen.close();
                break;
            default:
                // The body is skipped; the buffer is still closed below.
                Logger.log("no reader for packet type " + packet.packetType);
            }
        } catch (IOException e) {
            // A body shorter than its case expects ends here. Calls already made before the short
            // read stay made.
            Logger.log("packet type " + packet.packetType + " cut short: " + e);
        }
        // Closed after every packet, whether it was read in full or not.
        packet.close();
    }

    /** A room player after its seat: i id, utf name, b class, b rank, 5 × s equipment part codes. */
    static AnimationState readRoomPlayer(DataInputStream in) throws IOException {
        // The caller has already read the seat.
        AnimationState p = new AnimationState();
        p.id = in.readInt();
        // The room shows name; the battle labels the player's unit with titleText.
        p.name = p.titleText = in.readUTF();
        p.character = in.readByte();
        p.levelIndex = in.readByte();
        for (int k = 0; k < 5; k++)
            p.equipTable[p.character][k] = in.readShort();
        p.buildEquipFrames(0);
        return p;
    }

    /** b n, n × (s x, s y, s size): [0] the xs, [1] the ys, [2] the sizes. */
    static short[][] readUnits(DataInputStream in) throws IOException {
        // Sized from one count byte. With n = 2 it makes three rows of two, reading x, y and size
        // for unit 0, then for unit 1.
        short[][] units = new short[3][in.readByte()];
        for (int i = 0; i < units[0].length; i++) {
            units[0][i] = in.readShort();
            units[1][i] = in.readShort();
            units[2][i] = in.readShort();
        }
        return units;
    }

    /** b n, n × (s first, s last): frame ranges of a boss part. */
    static int[][] readRanges(DataInputStream in) throws IOException {
        // n rows of [first, last]; 2 ranges read as four shorts.
        int[][] ranges = new int[in.readByte()][2];
        for (int[] r : ranges) {
            r[0] = in.readShort();
            r[1] = in.readShort();
        }
        return ranges;
    }

    /** Paths as the stand-in writes them: b count, then per path s length and length × (s x, s y); [0] the xs, [1] the ys. */
    static short[][][] readPaths(DataInputStream in) throws IOException {
        // A count of 2 with lengths 3 and 1 gives xs rows of 3 and 1 and matching ys rows, filled
        // pair by pair as (x, y).
        short[][][] paths = new short[2][in.readByte()][];
        for (int i = 0; i < paths[0].length; i++) {
            paths[0][i] = new short[in.readShort()];
            paths[1][i] = new short[paths[0][i].length];
            for (int j = 0; j < paths[0][i].length; j++) {
                paths[0][i][j] = in.readShort();
                paths[1][i][j] = in.readShort();
            }
        }
        return paths;
    }

    /** A player list: s count, then the entries the team area's comment above gives. */
    static Vector readPlayers(DataInputStream in) throws IOException {
        Vector players = new Vector();
        // A short count, then 13 fields per player; team lists reuse this layout.
        for (int n = in.readShort(); n > 0; n--) {
            AnimationState p = new AnimationState();
            p.id = in.readInt();
            p.name = in.readUTF();
            p.level = in.readInt();
            p.levelIndex = in.readByte();
            p.points = in.readInt();
            p.percent = in.readInt();
            p.teamName = in.readUTF();
            p.avatarId = in.readShort();
            p.online = in.readBoolean();
            p.character = in.readByte();
            p.statusText = in.readUTF();
            p.noteText = in.readUTF();
            p.contribution = in.readInt();
            players.addElement(p);
        }
        return players;
    }

    /**
     * A shop list: s count, then per item i id, utf name, utf description, i price, i premium price
     * (-1: not sold for it), b days, b level, b kind (the character it fits), bool stackable,
     * s sprite (-1: an icon comes by SHOP_ICON), bytes stat bonuses (flat, percent per stat).
     */
    static Vector readShopItems(DataInputStream in) throws IOException {
        Vector items = new Vector();
        for (int n = in.readShort(); n > 0; n--) {
            Item item = new Item();
            item.id = in.readInt();
            item.name = in.readUTF();
            item.altName = "";
            item.description = in.readUTF();
            // The price and premium price are read in that order into price and secondaryPrice.
            item.price = in.readInt();
            item.secondaryPrice = in.readInt();
            item.expireDays = in.readByte();
            item.level = in.readByte();
            // The kind byte sets both kind and character.
            item.kind = item.character = in.readByte();
            item.stackable = in.readBoolean();
            item.spriteIndex = in.readShort();
            // A negative sprite index marks an item whose icon arrives by SHOP_ICON.
            item.hasIcon = item.spriteIndex < 0;
            byte[] bonuses = new byte[in.readInt()];
            in.readFully(bonuses);
            // Bonus lines are built only when bonus bytes were sent.
            if (bonuses.length > 0) {
                item.parseBonuses(bonuses);
                item.parseAltBonuses(bonuses);
                item.buildLines();
            }
            items.addElement(item);
        }
        return items;
    }

    /** Equipment area: one item record (see the block of GLYPH_TABLES), as the bag, the tables and the shops send it. */
    public static Item readItem(DataInputStream in) throws IOException {
        Item item = new Item();
        // The icon-item flag comes first because it decides whether the tail after the frames is
        // read.
        item.hasIcon = in.readBoolean();
        item.id = in.readInt();
        item.name = in.readUTF();
        item.kind = in.readByte();
        item.character = in.readByte();
        item.slot = in.readByte();
        item.spriteIndex = in.readShort();
        item.expireDays = in.readByte();
        int expiry = in.readInt();
        // Seconds become milliseconds in long arithmetic: 3,000,000 seconds is 3,000,000,000 ms,
        // past int's 2,147,483,647. A value of -1 stays -1.
        item.expireAt = expiry == -1 ? -1 : expiry * 1000L;
        item.amount = in.readInt();
        item.upgradeLevel = in.readByte();
        item.groupId = in.readByte();
        item.weight = in.readByte();
        item.price = in.readInt();
        byte[] bonuses = new byte[in.readInt()];
        in.readFully(bonuses);
        item.parseBonuses(bonuses);
        // Six frames per item, each with x, y, width, height and offsets, read into parallel
        // arrays.
        item.glyphX = new short[6];
        item.glyphY = new short[6];
        item.glyphW = new byte[6];
        item.glyphH = new byte[6];
        item.offsetX = new byte[6];
        item.offsetY = new byte[6];
        for (int f = 0; f < 6; f++) {
            item.glyphX[f] = in.readShort();
            item.glyphY[f] = in.readShort();
            item.glyphW[f] = in.readByte();
            item.glyphH[f] = in.readByte();
            item.offsetX[f] = in.readByte();
            item.offsetY[f] = in.readByte();
        }
        // Only icon items carry the tail: icon id, count, description, lock, owner, instance and
        // code.
        if (item.hasIcon) {
            item.iconId = in.readInt();
            item.quantity = in.readInt();
            item.description = in.readUTF();
            item.locked = in.readBoolean();
            item.ownerId = in.readInt();
            item.instanceId = in.readInt();
            item.code = in.readUTF();
        }
        return item;
    }

    /** Connecting failed or the connection was lost: the disconnect message, then the start. */
    public void stop() {
        // A failed connect and a lost connection both end here.
        handler.onConnectionLost();
    }

    /** The client closed the connection itself: back to the start without a message. */
    public void close() {
        // Reached through close() and also shared with LOGGED_OUT.
        handler.onDisconnected();
    }
}
