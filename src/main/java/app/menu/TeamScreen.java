/*
 * Shows a scrollable, paged list of AnimationState entries, with the request sent, row layout,
 * header and actions all chosen by mode. A list arrives through loadList or loadMembers, which set
 * mode, reset selection and scroll, compute maxScroll and install the soft commands. showFrom then
 * asks for every entry's icon, and updateIcon attaches each one as it arrives. Refresh and paging
 * send PacketSender requests, and the reply is expected to bring a new list. Dragging sets
 * scrollTarget, update eases scrollOffset toward it each frame, and a pointer release selects a
 * row, runs a command or turns the page.
 */
package app.menu;

import java.util.Vector;

import app.anim.Backdrop;
import app.game.DisplayState;
import app.net.Command;
import app.net.PacketSender;
import app.ui.AnimationState;
import app.ui.Fonts;
import app.ui.Strings;
import app.ui.Task;
import app.entity.Unit;
import graphics.Bitmap;
import graphics.Canvas;
import texture.TextureLoader;

public class TeamScreen extends BaseScreen {
    /**
     * Vector of AnimationState entries; null until the first list is loaded, and drawing and
     * hit-testing index it directly.
     */
    Vector members;
    /**
     * Index of the highlighted entry; each load resets it to 0 and onPointerReleased keeps it
     * inside the list.
     */
    int selected;
    /**
     * Page number sent with refresh; nextPage and previousPage request page ± 1 but leave this
     * field unchanged.
     */
    public int page;
    /**
     * scrollTarget is where a drag wants the list; scrollOffset is the offset actually drawn,
     * which updateScroll moves toward the target; scrollDelta holds the last step.
     */
    public int scrollTarget;
    public int scrollOffset;
    public int scrollDelta;
    /**
     * Upper clamp for scrollTarget while dragging; each load computes it from the entry count and
     * is never below 0.
     */
    public int maxScroll;
    public boolean active;
    /** The team list was opened for the player's own team (set by the menu). */
    public static boolean ownTeam;
    boolean navigating;
    public String rankingTitle;
    /** The message an action's result shows over the list it asks for, once that list has come. */
    public String notice;
    /**
     * Picks the request, layout and actions: 0 or below is a ranking with category -mode, 1
     * friends, 2 team list, 3 invitations, 5 own team members, 6 applicants, and any other value
     * falls back to requestTeamList.
     */
    public int mode = 0;
    /**
     * Indexed by mode in paint's last header branch, so it needs an entry at every mode value that
     * reaches that branch.
     */
    private String[] modeNames = Strings.modeTitles();
    private String[] buttonLabels = {
            Strings.firstButtonLabel(),
            Strings.secondButtonLabel(),
            Strings.thirdButtonLabel(),
            Strings.fourthButtonLabel(),
            Strings.fifthButtonLabel()
    };
    /**
     * Row pitch in pixels for both drawing and tap hit-testing; loadList sets it to 70 in mode 5
     * and 40 otherwise.
     */
    int rowHeight = 40;
    /**
     * scrollOffset captured at the first drag event; scrollStarted stays true until release so
     * every later drag event measures from that same base.
     */
    int scrollBase = 0;
    boolean scrollStarted = false;
    /**
     * Built once in the constructor and reused by the soft keys and menus.
     */
    Command createCommand;
    Command joinCommand;
    Command refreshCommand;
    Command nextPageCommand;
    /** Marks the contribution column of the own team's list and the plain list title. */
    static Bitmap markerImage = Bitmap.fromPath("team/marker.png");

    /**
     * Each command's task calls back into this instance, so it acts on whatever list is loaded
     * when it runs, not the one present at construction.
     */
    public TeamScreen() {
        screenName = " ListScr screen!";
        createCommand = new Command(Strings.createTeamLabel(), new Task() {
            @Override
            public void run() {
                TeamScreen.this.createTeam();
            }
        });
        refreshCommand = new Command(Strings.refreshLabel(), new Task() {
            @Override
            public void run() {
                TeamScreen.this.refresh();
            }
        });
        nextPageCommand = new Command(Strings.nextPageLabel(), new Task() {
            @Override
            public void run() {
                TeamScreen.this.nextPage();
            }
        });
        joinCommand = new Command(Strings.joinLabel(), new Task() {
            @Override
            public void run() {
                TeamScreen.this.joinTeam();
            }
        });
    }

    /**
     * Drops the overlay and returns to previousScreen.
     */
    private void close() {
        DisplayState.overlay = null;
        previousScreen.show();
    }

    /**
     * The index is checked before the confirm opens, but the confirm task reads selected again, so
     * it kicks whichever entry is selected when the player confirms.
     */
    private void kickMember() {
        if (selected < 0 || selected >= members.size()) {
            return;
        }
        DisplayState.showConfirm("Bạn có chắc chắn muốn loại trừ thành viên này ra khỏi đội?", new Task() {
            @Override
            public void run() {
                AnimationState member = (AnimationState) TeamScreen.this.members.elementAt(TeamScreen.this.selected);
                PacketSender.getInstance().kickMember(member.id);
                DisplayState.closeDialog();
            }
        });
    }

    /**
     * The two translations place the list below the header band (headerHeight + 25) and shift it
     * up by scrollOffset, so row n sits at list y = n * rowHeight.
     */
    private void drawMembers(Canvas g) {
        g.translate(0, headerHeight +
                25);
        g.translate(0, -scrollOffset);
        if (members == null) {
            return;
        }
        int textY = 0;
        for (int row = 0; row < members.size(); row++) {
            // The selected row's band is filled before the visibility test, and the row's content
            // is drawn over it.
            if (row == selected) {
                g.setColor(16767817);
                g.fillRect(0, textY,
                        DisplayState.width,
                        rowHeight, true);
            }
            // -getTranslateY() is the list coordinate at the top of the screen. With no prior
            // translation, headerHeight 20 and scrollOffset 100, the translation is -55: row 0
            // (0..40) ends at 40, not past 55, so it is skipped, while row 1 (40..80) is drawn.
            if (row * rowHeight + rowHeight > -g.getTranslateY() &&
                    rowHeight * row < -g.getTranslateY() + DisplayState.height) {
                AnimationState member = (AnimationState) members.elementAt(row);
                String name = member.name;
                // Rank text moves 9 px right in modes 2, 5 and 6.
                int offset = (mode == 2 || mode == 5 || mode == 6) ? 9 : 0;
                String rankText = member.level + "." + AnimationState.levelNames[member.levelIndex];
                // With level 12, points 300 and percent 5 this gives "12.<level name> (300+5%)"; a
                // negative percent brings its own minus sign, so no "+" is added, and zero points
                // leave the bracket out.
                if (member.points != 0) {
                    rankText = rankText + " (" + member.points + (member.percent >= 0 ? "+" : "") + member.percent + "%)";
                }
                Fonts.bodyFont.drawString(g, rankText, 30 + offset, textY + 3, 0);
                String guildName = member.teamName;
                // The team name line is skipped when it is null or empty.
                if (guildName != null && guildName.length() > 0) {
                    Fonts.bodyFont.drawString(g,
                            guildName,
                            DisplayState.width
                                    - 5,
                            textY + 19, 1);
                }
                int nameX = 30;
                // Once updateIcon has attached an avatar, it is drawn at x 30 and the name moves
                // from x 30 to x 45.
                if (member.avatar != null) {
                    g.drawImage(member.avatar, 30,
                            textY + 20, 0, true);
                    nameX = 45;
                }
                Fonts.bodyFont.drawString(g, name, nameX, textY + 19,
                        0);
                // Mode 5 rows draw the unit and level icon 5 px higher, leaving room for the two
                // extra text lines below.
                Unit.draw(member.character, 0, 12, textY + (mode ==
                        5 ? 30 : 35), 2, member.equipFrames, g);
                GameScreen2.drawIcon(member.levelIndex, 22, (mode ==
                        5 ? 5 : 10) + textY, Canvas.VCENTER
                        | Canvas.HCENTER, g);
                // Modes 2 and 5 show a status sprite: frame 0 when online, frame 1 when not.
                if (mode == 2 || mode == 5) {
                    g.drawImage(GameScreen2.spriteFrames[member.online ? 0 : 1], 33, textY +
                            12, 3, false);
                }
                // Status and note at +35 and +51 plus the contribution figure under the marker
                // only fit because loadList gives mode 5 rows a 70 px pitch.
                if (mode == 5) {
                    Fonts.bodyFont.drawString(g, member.statusText, 5, textY + 35, 0);
                    Fonts.bodyFont.drawString(g, member.noteText, 5, textY + 51, 0);
                    g.drawImage(markerImage, DisplayState.width - 5,
                            textY + 20, Canvas.RIGHT |
                                    Canvas.TOP, false);
                    Fonts.bodyFont.drawString(g, String.valueOf(member.contribution),
                            DisplayState.width -
                                    10, textY + 40, 1);
                }
            }
            // The row position advances for skipped rows too, so visible rows keep their n *
            // rowHeight position.
            textY += rowHeight;
        }
    }

    /**
     * Sends only the selected entry's id; the shown list is left as it is.
     */
    public void rejectMember() {
        if (selected >= 0 && selected < members.size()) {
            AnimationState member = (AnimationState) members.elementAt(selected);
            PacketSender.getInstance().rejectMember(member.id);
        }
    }

    /**
     * Each guard returns silently. On success the confirmation shows at once, without waiting for
     * a server reply.
     */
    public void inviteSelected() {
        if (members == null) {
            return;
        }
        if (members.size() <= 0) {
            return;
        }
        if (selected >= members.size()) {
            return;
        }
        if (selected < 0) {
            return;
        }
        AnimationState member = (AnimationState) members.elementAt(selected);
        PacketSender.getInstance().sendInvite(false, member.id);
        DisplayState.showMessage(Strings.inviteSentText());
    }

    /**
     * Setting navigating makes showFrom reset scroll and selection when the new page arrives.
     */
    protected void nextPage() {
        navigating = true;
        // Modes 2 and 3 send nothing but still set navigating. The page number is cast to byte, so
        // page + 1 wraps when it goes past 127.
        if (mode != 2 && mode !=
                3) {
            // Ranking pages are requested without the waiting message that the other modes show.
            if (mode <= 0) {
                PacketSender.getInstance().requestRanking((byte) -mode, page +
                        1);
            } else {
                if (mode == 5) {
                    PacketSender.getInstance().requestTeamMembers((byte) (page +
                            1), DisplayState.player.teamId);
                } else if (mode == 6) {
                    PacketSender.getInstance().requestApplicants((byte) (page +
                            1), DisplayState.player.teamId);
                } else if (mode == 1) {
                    PacketSender.getInstance().requestFriends((byte) (page + 1), "");
                } else {
                    PacketSender.getInstance().requestTeamList((byte) (page + 1));
                }
                DisplayState.showWaiting(Strings.loadingText());
            }
        }
    }

    /**
     * Clears navigating so showFrom keeps the current scroll and selection when the same page
     * comes back.
     */
    public void refresh() {
        navigating = false;
        if (mode <= 0) {
            PacketSender.getInstance().requestRanking((byte) -mode, page);
        } else {
            // Mode 3 reloads through sendInvite(true, -1) instead of a paged request.
            if (mode == 3) {
                PacketSender.getInstance().sendInvite(true, -1);
            } else if (mode == 5) {
                PacketSender.getInstance().requestTeamMembers((byte) page,
                        DisplayState.player.teamId);
            } else if (mode == 6) {
                PacketSender.getInstance().requestApplicants((byte) page,
                        DisplayState.player.teamId);
            } else if (mode == 1) {
                PacketSender.getInstance().requestFriends((byte) page, "");
            } else {
                PacketSender.getInstance().requestTeamList((byte) page);
            }
            DisplayState.showWaiting(Strings.loadingText());
        }
    }

    protected void messageSelected() {
        if (selected >= 0 && selected < members.size()) {
            // While the chat cooldown runs, only a wait message is shown and no dialog opens.
            if (DisplayState.chatCooldown > 0) {
                DisplayState.showMessage(Strings.chatWaitText());
                return;
            }
            AnimationState member = (AnimationState) members.elementAt(selected);
            DisplayState.inputDialog.setup(Strings.messagePrompt() +
                    member.name + ":", new Task() {
                @Override
                public void run() {
                    // The message goes to the member the dialog was opened for, even if another
                    // list came meanwhile; empty input sends nothing.
                    String s = DisplayState.inputDialog.textField.getText();
                    if (s.length() == 0) {
                        return;
                    }
                    PacketSender.getInstance().sendMessage(member.id, s);
                    DisplayState.showMessage(Strings.messageSentText());
                }

            });
            DisplayState.inputDialog.show();
        }
    }

    /**
     * The menu is built fresh on every call, so join appears in mode 2 only while a valid row is
     * selected. Through loadList's Menu command, the last branch serves mode 5.
     */
    protected void showMenu() {
        Vector commands = new Vector();
        if (mode == 2) {
            commands.addElement(createCommand);
            if (selected >= 0 && selected < members.size()) {
                commands.addElement(joinCommand);
            }
        } else if (mode == 6) {
            Command acceptCommand = new Command("Chấp nhận", new Task() {
                @Override
                public void run() {
                    TeamScreen.this.acceptMember();
                }

            });
            Command rejectCommand = new Command("Từ chối", new Task() {
                @Override
                public void run() {
                    TeamScreen.this.rejectMember();
                }
            });
            commands.addElement(acceptCommand);
            commands.addElement(rejectCommand);
            commands.addElement(refreshCommand);
        } else {
            // Kick is offered only when the player's own name equals the stored team leader name.
            if (DisplayState.player.teamLeader.equals(DisplayState.player.name)) {
                commands.addElement(new Command("Kick", new Task() {
                    @Override
                    public void run() {
                        TeamScreen.this.kickMember();
                    }
                }));
            }
            commands.addElement(refreshCommand);
            commands.addElement(nextPageCommand);
        }
        // Replaces the menu's items with this list, starting at index 0.
        DisplayState.menu.setItems(commands, 0);
    }

    /**
     * Every entry whose avatarId matches gets its own Bitmap built from the data, so entries that
     * share an icon id all update. Before the first list arrives this does nothing.
     */
    public void updateIcon(short memberId, TextureLoader data) {
        if (members == null) {
            return;
        }
        for (int i = 0; i < members.size(); i++) {
            AnimationState member = (AnimationState) members.elementAt(i);
            if (member.avatarId ==
                    memberId) {
                member.avatar = new Bitmap(data);
            }
        }
    }

    /**
     * Installs Invite as the center command and Refresh on the left. The scroll bound uses 57 px
     * per entry and leaves rowHeight unchanged: 10 entries, height 320 and headerHeight 25 give
     * 570 - 238 = 332.
     */
    public void loadMembers(int mode, Vector memberVector) {
        this.mode = mode;
        members = memberVector;
        maxScroll = memberVector.size() * 57 -
                (DisplayState.height -
                        headerHeight * 3 - 7);
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        selected = 0;
        scrollTarget = 0;
        scrollOffset = 0;
        centerCommand = new Command(Strings.inviteLabel(), new Task() {
            @Override
            public void run() {
                TeamScreen.this.inviteSelected();
            }

        });
        leftCommand = refreshCommand;
        rightCommand = new Command(Strings.closeLabel(), new Task() {
            @Override
            public void run() {
                TeamScreen.this.close();
            }
        });
    }

    /**
     * Installs Message as the center command. The left command is Refresh, except in modes 2, 5
     * and 6, which get a Menu command that opens showMenu.
     */
    public void loadList(int mode, Vector members) {
        this.mode = mode;
        this.members = members;
        this.selected = 0;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        selected = 0;
        scrollTarget = 0;
        scrollOffset = 0;
        centerCommand = new Command(Strings.messageLabel(), new Task() {
            @Override
            public void run() {
                TeamScreen.this.messageSelected();
            }

        });
        leftCommand = mode != 2 && mode != 6 && mode != 5 ? refreshCommand : new Command("Menu", new Task() {
            @Override
            public void run() {
                TeamScreen.this.showMenu();
            }
        });
        rightCommand = new Command(Strings.closeLabel(), new Task() {
            @Override
            public void run() {
                TeamScreen.this.close();
            }

        });
        // The 70 px pitch for mode 5 holds the extra status, note and contribution lines that
        // drawMembers adds.
        rowHeight = (mode == 5 ? 30 : 0) + 40;
        // For mode 5 with 8 entries, height 320, headerHeight 25 and bottomBarHeight 40: 560 -
        // (320 - 90) + 10 = 340; a short list gives a negative value, which is clamped to 0.
        maxScroll = (members.size() * rowHeight -
                (DisplayState.height - (headerHeight * 2 +
                        bottomBarHeight))) +
                10;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        // The notice is shown once and cleared, so it appears only over the first list that
        // follows the action that set it.
        if (notice != null) {
            DisplayState.showMessage(notice);
            notice = null;
        }
    }

    /**
     * Each frame closes a quarter of the remaining gap: from 0 toward 100 the offset goes to 25,
     * then 43 (75 >> 2 = 18). The arithmetic shift keeps the sign, so upward moves ease the same
     * way.
     */
    public void updateScroll() {
        if (scrollOffset != scrollTarget) {
            scrollDelta = scrollTarget - scrollOffset;
            scrollDelta = scrollDelta >> 2;
            scrollOffset += scrollDelta;
        }
    }

    @Override
    public void pointerDragged(int x, int y, int finger) {
        super.pointerDragged(x, y, finger);
        if (!scrollStarted) {
            scrollBase = scrollOffset;
            scrollStarted = true;
        }
        // Dragging 30 px upward from the press point scrolls 30 px further than the base; the
        // result is then clamped to 0..maxScroll.
        scrollTarget = scrollBase +
                (DisplayState.pointerY[finger] -
                        y);
        if (scrollTarget < 0) {
            scrollTarget = 0;
        }
        if (scrollTarget > maxScroll) {
            scrollTarget = maxScroll;
        }
    }

    @Override
    public void pointerPressed(int x, int y, int finger) {
        super.pointerPressed(x, y, finger);
    }

    @Override
    public void onPointerReleased(int x, int y, int finger) {
        // Resetting scrollStarted makes the next drag capture a fresh base.
        super.onPointerReleased(x, y, finger);
        scrollStarted = false;
        if (members == null) {
            return;
        }
        if (members.size() == 0) {
            return;
        }
        // Converts the tap to a row: headerHeight 25, scrollTarget 0, y 130 and rowHeight 40 give
        // (0 - 50 + 130) / 40 = 2; the result is then clamped into the list.
        int newSelected = (scrollTarget - headerHeight + y -
                headerHeight) / rowHeight;
        if (newSelected < 0) {
            newSelected = 0;
        }
        if (newSelected >= members.size()) {
            newSelected = members.size() - 1;
        }
        // A click on the row that is already selected runs the screen's command
        if (newSelected == selected && selected >= 0 &&
                selected < members.size() && DisplayState.clicked) {
            // The tap is handled by centerCommand's task when it has one, otherwise by
            // leftCommand's; exceptions are printed and do not leave the handler.
            if (this.centerCommand != null && this.centerCommand.action != null) {
                try {
                    this.centerCommand.action.run();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (this.leftCommand != null && this.leftCommand.action != null) {
                try {
                    this.leftCommand.action.run();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Selection is updated only after the command check above, so a first tap on a new row
        // just selects it and a second tap on it runs the command.
        if (newSelected >= 0 &&
                newSelected < members.size()) {
            selected = newSelected;
        }
        // A horizontal swipe over the list turns the page
        if (DisplayState.contains(0, 0, DisplayState.width, DisplayState.height -
                bottomBarHeight, finger) && Math.abs(x -
                DisplayState.pointerX[finger]) > 50 && DisplayState.inputMode != 2) {
            // A swipe needs more than 50 px of horizontal travel above the footer and is ignored
            // when DisplayState.inputMode is 2; rightward calls nextPage, leftward previousPage.
            if (x > DisplayState.pointerX[finger]) {
                nextPage();
            } else {
                previousPage();
            }
        }
    }

    @Override
    public void paint(Canvas g) {
        // Layers draw in order: background, backdrop, a footer strip tiled every 32 px, then the
        // list.
        drawBackground(g);
        Backdrop.drawLayers(g);
        for (int i = 0; i <=
                DisplayState.width; i += 32) {
            g.drawImage(GameScreen2.menuSprites, i,
                    DisplayState.height -
                            62, 0, false);
        }
        drawMembers(g);
        // Returns the y translation to zero so the header bands and titles drawn next cover any
        // rows scrolled beneath them.
        g.translate(0, -g.getTranslateY());
        g.setColor(6606845);
        g.fillRect(0, 0,
                DisplayState.width, headerHeight +
                        25, false);
        g.setColor(1407674);
        g.fillRect(0, 25,
                DisplayState.width,
                headerHeight, false);
        // A team name wider than width - 20 is cut to its first wrapped line plus "...".
        if (mode == 5) {
            String teamName = DisplayState.player.teamName;
            Fonts.font.drawString(g,
                    Strings.teamMembersTitle(), 10, 3, 0);
            if (Fonts.bodyFont.getWidth(teamName) >
                    DisplayState.width - 20) {
                teamName = Fonts.bodyFont.wrap(teamName,
                        DisplayState.width - 20)[0] + "...";
            }
            Fonts.bodyFont
                    .drawString(g, teamName,
                            10, 28,
                            0);
        } else if (mode <= 0 || mode == 6) {
            if (mode != 6) {
                // The title is looked up at index -mode, so a ranking mode must stay within that
                // names array.
                Fonts.font.drawString(g,
                        UnitNames.names[7][-mode], DisplayState.width /
                                2, 3, 2);
                // The marker is drawn 60 px left of the centre only for that exact title.
                if (UnitNames.names[7][-mode].equals("DANH SÁCH")) {
                    g.drawImage(markerImage, DisplayState.width / 2 -
                            60, 4, 0, false);
                }
                Fonts.bodyFont
                        .drawString(g, Strings.listLabel(),
                                10, 28,
                                0);
                Fonts.bodyFont.drawString(g, rankingTitle,
                        DisplayState.width - 10, 28,
                        1);
            } else {
                String teamName = DisplayState.player.teamName;
                Fonts.font.drawString(g,
                        "DANH SÁCH XIN VÀO ĐỘI", 10, 3, 0);
                if (Fonts.bodyFont.getWidth(teamName) >
                        DisplayState.width - 20) {
                    teamName = Fonts.bodyFont.wrap(teamName,
                            DisplayState.width - 20)[0] + "...";
                }
                Fonts.bodyFont
                        .drawString(g, teamName,
                                10, 28,
                                0);
            }
        } else {
            Fonts.font.drawString(g,
                    modeNames[mode], DisplayState.width /
                            2, 3, 2);
            Fonts.bodyFont
                    .drawString(g, Strings.listLabel(),
                            10, 28,
                            0);
        }
        // paint calls members.size(), so a list must already be loaded; an empty team list shows
        // three hint lines.
        if (members.size() == 0 && mode == 2) {
            Fonts.bodyFont.drawString(g,
                    Strings.noTeamText(), DisplayState.centerX,
                    50, 2);
            Fonts.bodyFont.drawString(g,
                    Strings.noTeamHint(),
                    DisplayState.centerX, 75, 2);
            Fonts.bodyFont.drawString(g, Strings.noTeamTip(),
                    DisplayState.centerX, 90, 2);
        }
        // BaseScreen's paint runs last, so its output lies over everything drawn here.
        super.paint(g);
    }

    @Override
    public void showFrom(BaseScreen previousScreen) {
        // navigating stays set here and is cleared only by refresh, so every show after a page
        // request resets to the top.
        if (navigating) {
            scrollTarget = 0;
            scrollOffset = 0;
            selected = 0;
        }
        super.showFrom(previousScreen);
        if (members == null) {
            return;
        }
        // One icon request per entry; the replies come back through updateIcon.
        for (int i = 0; i < members.size(); i++) {
            AnimationState member = (AnimationState) members.elementAt(i);
            PacketSender.getInstance().requestIcon(member.avatarId);
        }
    }

    @Override
    public void update() {
        // Runs once per frame: it scrolls the backdrop, then moves the list one easing step.
        Backdrop.scrollLayers();
        updateScroll();
    }

    /**
     * Sends only the selected applicant's id; the list changes only when a new one is loaded.
     */
    public void acceptMember() {
        if (selected >= 0 && selected < members.size()) {
            AnimationState member = (AnimationState) members.elementAt(selected);
            PacketSender.getInstance().acceptMember(member.id);
        }
    }

    protected void createTeam() {
        DisplayState.inputDialog.setup(Strings.teamNamePrompt(), new Task() {
            @Override
            public void run() {
                // Names shorter than 4 characters are rejected locally and nothing is sent.
                if (DisplayState.inputDialog.textField.getText().length() < 4) {
                    DisplayState.showMessage(Strings.teamNameTooShortText());
                } else {
                    DisplayState.showWaiting(Strings.creatingTeamText());
                    PacketSender.getInstance().createTeam(DisplayState.inputDialog.textField.getText());
                }
            }
        });
        DisplayState.inputDialog.show();
    }

    protected void previousPage() {
        // navigating is set even when nothing is requested, and ranking pages skip the waiting
        // message.
        navigating = true;
        // Nothing is requested for modes 2 and 3 or on the first page.
        if (mode == 2 || mode == 3 || page <= 0) {
        } else if (mode <= 0) {
            PacketSender.getInstance().requestRanking((byte) -mode, page - 1);
        } else {
            if (mode == 5) {
                PacketSender.getInstance().requestTeamMembers((byte) (page -
                        1), DisplayState.player.teamId);
            } else if (mode == 6) {
                PacketSender.getInstance().requestApplicants((byte) (page -
                        1), DisplayState.player.teamId);
            } else if (mode == 1) {
                PacketSender.getInstance().requestFriends((byte) (page - 1), "");
            } else {
                PacketSender.getInstance().requestTeamList((byte) (page - 1));
            }
            DisplayState.showWaiting(Strings.loadingText());
        }
    }

    /**
     * Sends the selected entry's id with requestJoin and shows the waiting text until a reply
     * arrives.
     */
    protected void joinTeam() {
        if (members == null) {
            return;
        }
        if (selected < 0 || selected >= members.size()) {
            return;
        }
        AnimationState member = (AnimationState) members.elementAt(selected);
        int memberId = member.id;
        PacketSender.getInstance().requestJoin(memberId);
        DisplayState.showWaiting(Strings.joinRequestSentText());
    }
}
