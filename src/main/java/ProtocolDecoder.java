public final class ProtocolDecoder {
    private int offset;

    public final void handleCommand(byte command, String text) {
        switch (command) {
            case 0 -> handleInit(text);
            case 1 -> handleAccount(text);
            case 2 -> handleTables(text);
            case 3 -> handleByteTables(text);
            case 4 -> handleSecondByteTables(text);
            case 5 -> handleRecords(text);
            case 6 -> handleFinish(text);
            case 8 -> handleAck(text);
            case 9 -> handleMenuItems(text);
            case 10 -> handleTwoDigitCode(text);
            case 11 -> handleStatusFlag(text);
            case 12 -> handleField4(text);
            case 13 -> handleRefresh(text);
            case 15, 16 -> handleFlag(text);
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

    private void handleInit(String response) {
        int status = Integer.parseInt(response.substring(0, 1));
        if (status == 1) {
            GameConfig.lastResponse = "30";
        } else if (status == 0) {
            parseStatus(response);
        }
    }

    private void handleAccount(String response) {
        int status = Integer.parseInt(response.substring(0, 1));
        if (status == 1) {
            int index = 0;
            int accountLength = Integer.parseInt(response.substring(1, 3));
            NetworkThread.userId = response.substring(3, 3 + accountLength);

            index = 3 + accountLength;
            accountLength = Integer.parseInt(response.substring(index, index += 2));
            GameConfig.baseUrl = response.substring(index, index += accountLength);

            NetworkThread.enqueueCommand((byte) 2);
        } else {
            parseStatus(response);
        }
    }

    private void handleTables(String response) {
        int status = Integer.parseInt(response.substring(0, 1));
        if (status == 1) {

            int index;
            int length;

            length = Integer.parseInt(response.substring(1, 3));
            byte count = (byte) Integer.parseInt(response.substring(3, 3 + length));
            GameConfig.serverCount = count;

            index = 3 + length;

            byte[] value = new byte[count];
            String[] valueS = new String[count];
            String[] valueS2 = new String[count];
            String[] valueS3 = new String[count];

            for (int i = 0; i < count; i++) {
                length = Integer.parseInt(response.substring(index, (index += 2)));
                value[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));
                length = Integer.parseInt(response.substring(index, (index += 2)));
                valueS[i] = response.substring(index, (index += length));
                length = Integer.parseInt(response.substring(index, (index += 2)));
                valueS2[i] = response.substring(index, (index += length));
                length = Integer.parseInt(response.substring(index, (index += 2)));
                valueS3[i] = response.substring(index, (index += length));
            }

            GameConfig.serverNames = valueS;
            GameConfig.serverUrls = valueS2;
            GameConfig.serverPlayers = valueS3;

        } else if (status == 0) {
            parseStatus(response);
        }
    }

    private void handleByteTables(String response) {
        int status = Integer.parseInt(response.substring(0, 1));
        if (status == 1) {
            int index;
            int length;

            length = Integer.parseInt(response.substring(1, 3));
            byte count = (byte) Integer.parseInt(response.substring(3, 3 + length));
            GameConfig.roomCount = count;

            index = 3 + length;

            byte[] value = new byte[count];
            byte[] value2 = new byte[count];
            byte[] value3 = new byte[count];
            for (int i = 0; i < value.length; i++) {
                length = Integer.parseInt(response.substring(index, (index += 2)));
                value[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));
                length = Integer.parseInt(response.substring(index, (index += 2)));
                value2[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));
                length = Integer.parseInt(response.substring(index, (index += 2)));
                value3[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));
            }

            GameConfig.roomIds = value;
            GameConfig.roomRates = value2;
            GameConfig.roomPlayers = value3;
        } else if (status == 0) {
            parseStatus(response);
        }
    }

    private void handleSecondByteTables(String response) {
        int status = Integer.parseInt(response.substring(0, 1));
        if (status == 1) {
            int length;
            int index;

            length = Integer.parseInt(response.substring(1, 3));
            byte count = (byte) Integer.parseInt(response.substring(3, 3 + length));
            GameConfig.roomCount = count;

            index = 3 + length;

            byte[] value = new byte[count];
            byte[] value2 = new byte[count];
            byte[] value3 = new byte[count];
            for (int i = 0; i < value.length; i++) {
                length = Integer.parseInt(response.substring(index, (index += 2)));
                value[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));
                length = Integer.parseInt(response.substring(index, (index += 2)));
                value2[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));
                length = Integer.parseInt(response.substring(index, (index += 2)));
                value3[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));
            }

            GameConfig.roomIds = value;
            GameConfig.roomRates = value2;
            GameConfig.roomPlayers = value3;
        } else {
            parseStatus(response);
        }
    }

    private void handleRecords(String response) {
        int status = Integer.parseInt(response.substring(0, 1));
        if (status == 1) {
            int length;
            int index;

            length = Integer.parseInt(response.substring(1, 3));
            byte count = (byte) Integer.parseInt(response.substring(3, 3 + length));
            GameConfig.deskCount = count;

            index = 3 + length;

            int[] ids = new int[count];
            String[] names = new String[count];
            byte[] values = new byte[count];
            byte[] flags = new byte[count];
            byte[] values2 = new byte[count];
            String[] labels = new String[count];
            byte[] values3 = new byte[count];
            byte[] codes = new byte[count];
            byte[] values4 = new byte[count];

            for (int i = 0; i < count; i++) {
                length = Integer.parseInt(response.substring(index, (index += 2)));
                ids[i] = Integer.parseInt(response.substring(index, (index += length)));

                length = Integer.parseInt(response.substring(index, (index += 2)));
                names[i] = response.substring(index, (index += length));

                length = Integer.parseInt(response.substring(index, (index += 2)));
                values[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));

                length = Integer.parseInt(response.substring(index, (index += 2)));
                flags[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));

                length = Integer.parseInt(response.substring(index, (index += 2)));
                values2[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));

                length = Integer.parseInt(response.substring(index, (index += 2)));
                labels[i] = response.substring(index, (index += length));

                length = Integer.parseInt(response.substring(index, (index += 2)));
                values3[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));

                length = Integer.parseInt(response.substring(index, (index += 2)));
                codes[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));

                length = Integer.parseInt(response.substring(index, (index += 2)));
                values4[i] = (byte) Integer.parseInt(response.substring(index, (index += length)));
            }


            GameConfig.leftNames = names;
            GameConfig.leftHeads = flags;
            GameConfig.rightNames = labels;
            GameConfig.rightHeads = codes;

        } else {
            parseStatus(response);
        }
    }

    private void handleFinish(String response) {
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

    private void handleMenuItems(String response) {
        int status = Integer.parseInt(response.substring(0, 1));
        if (status == 1) {
            int stringLength;
            int index = 1;

            String[] all = new String[12];
            int count = 0;
            while (index < response.trim().length() && count < all.length) {
                stringLength = Integer.parseInt(response.substring(index, index += 2));
                all[count++] = response.substring(index, index += stringLength);
            }

            String[] values = new String[6];
            String[] secondRowValues = new String[6];

            if (GameConfig.side == 1) {
                for (int i = 0; i < 6; i++) {
                    values[i] = all[i];
                    secondRowValues[i] = all[i + 6];
                }
            } else if (GameConfig.side == 2) {
                for (int i = 0; i < 6; i++) {
                    values[i] = all[i + 6];
                    secondRowValues[i] = all[i];
                }
            }

            GameConfig.selfInfo = values;
            GameConfig.opponentInfo = secondRowValues;
        } else {
            parseStatus(response);
        }
    }

    private void handleStatusFlag(String response) {
        int status = Integer.parseInt(response.trim().substring(0, 1));
        if (status == 0) {
            parseStatus(response);
        } else if (status == 1) {
            if (response.substring(1, 3).equals("99")) {
                int index = 0;
                int body = response.length();

                GameConfig.pendingBody = response.substring(3, body);
            } else if (response.substring(1, 3).equals("77")) {
                GameConfig.handRaised = 0;
                GameConfig.lastResponse = "77";
            } else if (response.substring(1, 3).equals("88")) {
                byte direction = (byte) Integer.parseInt(response.substring(5, 6));
                byte role = (byte) Integer.parseInt(response.substring(8, 9));

                if (direction == 0) {
                    if (role == GameConfig.side) {
                        GameConfig.matchResult = 0;
                    } else {
                        GameConfig.matchResult = 1;
                    }
                    GameConfig.handRaised = 0;
                } else if (direction == 1) {
                    if (role == GameConfig.side) {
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

    private void handleTwoDigitCode(String response) {
        int code = Integer.parseInt(response.trim().substring(0, 2));
        if (code == 0) {
            parseStatus(response);
        } else if (code == 77) {
            GameConfig.handRaised = 0;
            GameConfig.lastResponse = "77";
        } else if (code == 99) {
            int index = 0, body = response.length();
            GameConfig.pendingBody = response.substring(2, body);
        } else if (code == 88) {
            byte left = (byte) Integer.parseInt(response.substring('\u0004', '\u0005'));
            byte right = (byte) Integer.parseInt(response.substring('\u0007', '\b'));
            if (left == 0) {
                if (right == GameConfig.side) {
                    GameConfig.matchResult = 0;
                } else {
                    GameConfig.matchResult = 1;
                }
                GameConfig.handRaised = 0;
                NetworkThread.enqueueCommand((byte) 12);
            } else if (left == 1) {
                if (right == GameConfig.side) {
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

    private void handleFlag(String response) {
        int index = 0,
                role = 0;
        String status = null;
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

    private void handleField4(String response) {
        if (response.substring(0, 1).equals("1")) {
            offset = 1;
            GameConfig.selfInfo[4] = readField(response);
        } else {
            parseStatus(response);
        }
    }

    private void handleRefresh(String response) {
        if (response.substring(0, 1).equals("1")) {
            NetworkThread.clearQueue();
        }
    }
}
