public final class ProtocolDecoder {
    private int offset;

    public final void handleCommand(byte command, String text) {
        switch (command) {
            case 0 -> handleRegister(text);
            case 1 -> handleLogin(text);
            case 2 -> handleServerList(text);
            case 3 -> handleRoomList(text);
            case 4 -> handleRoomRefresh(text);
            case 5 -> handleSeatList(text);
            case 6 -> handleSitDown(text);
            case 8 -> handleAck(text);
            case 9 -> handleWaitPoll(text);
            case 10 -> handleHeartbeat(text);
            case 11 -> handleBoardUpdate(text);
            case 12 -> handlePointsChange(text);
            case 13 -> handleLeaveDesk(text);
            case 15, 16 -> handleGameEnd(text);
            default -> {
            }
        }
    }

    private void parseStatus(String response) {
        GameConfig.lastResponse = response.substring(1, 3);
        if ("02".equals(GameConfig.lastResponse)) {
            GameConfig.lastResponse = response.substring(3, 5);
        }
        if ("L5".equals(GameConfig.lastResponse)) {
            GameConfig.updateUrl = response.substring(3, response.length());
        }
    }

    // Reads a field prefixed by its two-digit length, starting at offset.
    private String readField(String body) {
        int length = Integer.parseInt(body.substring(offset, offset + 2));
        offset += 2;
        String value = body.substring(offset, offset + length);
        offset += length;
        return value;
    }

    private void handleRegister(String response) {
        int status = Integer.parseInt(response.substring(0, 1));
        if (status == 1) {
            GameConfig.lastResponse = "30";
        } else if (status == 0) {
            parseStatus(response);
        }
    }

    private void handleLogin(String response) {
        int status = Integer.parseInt(response.substring(0, 1));
        if (status == 1) {
            int index = 0;
            int length = Integer.parseInt(response.substring(1, 3));
            NetworkThread.userId = response.substring(3, 3 + length);

            index = 3 + length;
            length = Integer.parseInt(response.substring(index, index += 2));
            GameConfig.baseUrl = response.substring(index, index += length);

            NetworkThread.enqueueCommand((byte) 2);
        } else {
            parseStatus(response);
        }
    }

    private void handleServerList(String response) {
        int status = Integer.parseInt(response.substring(0, 1));
        if (status == 1) {

            int index;
            int length;

            length = Integer.parseInt(response.substring(1, 3));
            byte count = (byte) Integer.parseInt(response.substring(3, 3 + length));
            GameConfig.serverCount = count;

            index = 3 + length;

            byte[] ids = new byte[count];
            String[] names = new String[count];
            String[] urls = new String[count];
            String[] playerCounts = new String[count];

            for (int i = 0; i < count; i++) {
                length = Integer.parseInt(response.substring(index, (index += 2)));
                ids[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));
                length = Integer.parseInt(response.substring(index, (index += 2)));
                names[i] = response.substring(index, (index += length));
                length = Integer.parseInt(response.substring(index, (index += 2)));
                urls[i] = response.substring(index, (index += length));
                length = Integer.parseInt(response.substring(index, (index += 2)));
                playerCounts[i] = response.substring(index, (index += length));
            }

            GameConfig.serverNames = names;
            GameConfig.serverUrls = urls;
            GameConfig.serverPlayerCounts = playerCounts;

        } else if (status == 0) {
            parseStatus(response);
        }
    }

    private void handleRoomList(String response) {
        int status = Integer.parseInt(response.substring(0, 1));
        if (status == 1) {
            int index;
            int length;

            length = Integer.parseInt(response.substring(1, 3));
            byte count = (byte) Integer.parseInt(response.substring(3, 3 + length));
            GameConfig.roomCount = count;

            index = 3 + length;

            byte[] ids = new byte[count];
            byte[] rates = new byte[count];
            byte[] playerCounts = new byte[count];
            for (int i = 0; i < ids.length; i++) {
                length = Integer.parseInt(response.substring(index, (index += 2)));
                ids[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));
                length = Integer.parseInt(response.substring(index, (index += 2)));
                rates[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));
                length = Integer.parseInt(response.substring(index, (index += 2)));
                playerCounts[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));
            }

            GameConfig.roomIds = ids;
            GameConfig.roomRates = rates;
            GameConfig.roomPlayerCounts = playerCounts;
        } else if (status == 0) {
            parseStatus(response);
        }
    }

    private void handleRoomRefresh(String response) {
        int status = Integer.parseInt(response.substring(0, 1));
        if (status == 1) {
            int length;
            int index;

            length = Integer.parseInt(response.substring(1, 3));
            byte count = (byte) Integer.parseInt(response.substring(3, 3 + length));
            GameConfig.roomCount = count;

            index = 3 + length;

            byte[] ids = new byte[count];
            byte[] rates = new byte[count];
            byte[] playerCounts = new byte[count];
            for (int i = 0; i < ids.length; i++) {
                length = Integer.parseInt(response.substring(index, (index += 2)));
                ids[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));
                length = Integer.parseInt(response.substring(index, (index += 2)));
                rates[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));
                length = Integer.parseInt(response.substring(index, (index += 2)));
                playerCounts[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));
            }

            GameConfig.roomIds = ids;
            GameConfig.roomRates = rates;
            GameConfig.roomPlayerCounts = playerCounts;
        } else {
            parseStatus(response);
        }
    }

    private void handleSeatList(String response) {
        int status = Integer.parseInt(response.substring(0, 1));
        if (status == 1) {
            int length;
            int index;

            length = Integer.parseInt(response.substring(1, 3));
            byte count = (byte) Integer.parseInt(response.substring(3, 3 + length));
            GameConfig.deskCount = count;

            index = 3 + length;

            int[] deskIds = new int[count];
            String[] leftPlayerNames = new String[count];
            byte[] leftGenders = new byte[count];
            byte[] leftHeadIcons = new byte[count];
            byte[] leftReady = new byte[count];
            String[] rightPlayerNames = new String[count];
            byte[] rightGenders = new byte[count];
            byte[] rightHeadIcons = new byte[count];
            byte[] rightReady = new byte[count];

            for (int i = 0; i < count; i++) {
                length = Integer.parseInt(response.substring(index, (index += 2)));
                deskIds[i] = Integer.parseInt(response.substring(index, (index += length)));

                length = Integer.parseInt(response.substring(index, (index += 2)));
                leftPlayerNames[i] = response.substring(index, (index += length));

                length = Integer.parseInt(response.substring(index, (index += 2)));
                leftGenders[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));

                length = Integer.parseInt(response.substring(index, (index += 2)));
                leftHeadIcons[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));

                length = Integer.parseInt(response.substring(index, (index += 2)));
                leftReady[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));

                length = Integer.parseInt(response.substring(index, (index += 2)));
                rightPlayerNames[i] = response.substring(index, (index += length));

                length = Integer.parseInt(response.substring(index, (index += 2)));
                rightGenders[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));

                length = Integer.parseInt(response.substring(index, (index += 2)));
                rightHeadIcons[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));

                length = Integer.parseInt(response.substring(index, (index += 2)));
                rightReady[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));
            }


            GameConfig.leftPlayerNames = leftPlayerNames;
            GameConfig.leftHeadIcons = leftHeadIcons;
            GameConfig.rightPlayerNames = rightPlayerNames;
            GameConfig.rightHeadIcons = rightHeadIcons;

        } else {
            parseStatus(response);
        }
    }

    private void handleSitDown(String response) {
        int status = Integer.parseInt(response.substring(0, 1));
        if (status == 1) {
            NetworkThread.enqueueCommand((byte) 9);
        } else {
            parseStatus(response);
        }
    }

    private void handleAck(String response) {
        int status = Integer.parseInt(response.substring(0, 1));
        if (status == 1) {
        } else {
            parseStatus(response);
        }
    }

    private void handleWaitPoll(String response) {
        int status = Integer.parseInt(response.substring(0, 1));
        if (status == 1) {
            int stringLength;
            int index = 1;

            String[] fields = new String[12];
            int count = 0;
            while (index < response.trim().length() && count < fields.length) {
                stringLength = Integer.parseInt(response.substring(index, index += 2));
                fields[count++] = response.substring(index, index += stringLength);
            }

            String[] self = new String[6];
            String[] opponent = new String[6];

            if (GameConfig.selectedSide == 1) {
                for (int i = 0; i < 6; i++) {
                    self[i] = fields[i];
                    opponent[i] = fields[i + 6];
                }
            } else if (GameConfig.selectedSide == 2) {
                for (int i = 0; i < 6; i++) {
                    self[i] = fields[i + 6];
                    opponent[i] = fields[i];
                }
            }

            GameConfig.selfInfo = self;
            GameConfig.opponentInfo = opponent;
        } else {
            parseStatus(response);
        }
    }

    private void handleBoardUpdate(String response) {
        int status = Integer.parseInt(response.trim().substring(0, 1));
        if (status == 0) {
            parseStatus(response);
        } else if (status == 1) {
            if (response.substring(1, 3).equals("99")) {
                GameConfig.pendingBody = response.substring(3);
            } else if (response.substring(1, 3).equals("77")) {
                GameConfig.handRaised = 0;
                GameConfig.lastResponse = "77";
            } else if (response.substring(1, 3).equals("88")) {
                byte outcome = (byte) Integer.parseInt(response.substring(5, 6));
                byte side = (byte) Integer.parseInt(response.substring(8, 9));

                if (outcome == 0) {
                    if (side == GameConfig.selectedSide) {
                        GameConfig.matchResult = 0;
                    } else {
                        GameConfig.matchResult = 1;
                    }
                    GameConfig.handRaised = 0;
                } else if (outcome == 1) {
                    if (side == GameConfig.selectedSide) {
                        GameConfig.matchResult = 1;
                    } else {
                        GameConfig.matchResult = 0;
                    }
                    GameConfig.handRaised = 0;
                }

                NetworkThread.enqueueCommand((byte) 12);
                GameConfig.lastResponse = "88";
            }
        }
    }

    private void handleHeartbeat(String response) {
        int code = Integer.parseInt(response.trim().substring(0, 2));
        if (code == 0) {
            parseStatus(response);
        } else if (code == 77) {
            GameConfig.handRaised = 0;
            GameConfig.lastResponse = "77";
        } else if (code == 99) {
            GameConfig.pendingBody = response.substring(2);
        } else if (code == 88) {
            byte outcome = (byte) Integer.parseInt(response.substring(4, 5));
            byte side = (byte) Integer.parseInt(response.substring(7, 8));
            if (outcome == 0) {
                if (side == GameConfig.selectedSide) {
                    GameConfig.matchResult = 0;
                } else {
                    GameConfig.matchResult = 1;
                }
                GameConfig.handRaised = 0;
                NetworkThread.enqueueCommand((byte) 12);
            } else if (outcome == 1) {
                if (side == GameConfig.selectedSide) {
                    GameConfig.matchResult = 1;
                } else {
                    GameConfig.matchResult = 0;
                }
                GameConfig.handRaised = 0;
                NetworkThread.enqueueCommand((byte) 12);
            }

            GameConfig.lastResponse = "88";
        }
    }

    private void handleGameEnd(String response) {
        if (response.substring(0, 1).equals("1")) {
            if (response.substring(3, 4).equals("1")) {
                GameConfig.handRaised = 0;
                GameConfig.matchResult = 1;
            } else if (response.substring(3, 4).equals("0")) {
                GameConfig.handRaised = 0;
                GameConfig.matchResult = 0;
            }
            NetworkThread.enqueueCommand((byte) 12);
        } else {
            parseStatus(response);
        }
    }

    private void handlePointsChange(String response) {
        if (response.substring(0, 1).equals("1")) {
            offset = 1;
            GameConfig.selfInfo[4] = readField(response);
        } else {
            parseStatus(response);
        }
    }

    private void handleLeaveDesk(String response) {
        if (response.substring(0, 1).equals("1")) {
            NetworkThread.clearQueue();
        }
    }
}
