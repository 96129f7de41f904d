/*
 * Keeps the playing surface of a two-valued tile game. It deals hands from the shared deck, lays
 * the opening tile and each later tile on a grid of slot numbers, tracks the open ends that
 * further tiles attach to, and scores those ends. Apart from one flag, all state lives in the
 * GameTable it is built with and in the static GameTable.openEnds, deck and pool arrays, which the
 * methods read and rewrite in place. Every placement goes through placePiece, which fills a free
 * tiles slot and writes that slot into game.map. movePiece works out where a tile goes next to an
 * end, and spawnPiece or placeNextPiece lay the first tile and create the ends that movePiece then
 * extends. game.map must exist, as allocateMap builds it, before any placement.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class Board {
    /**
     * Shared game state; every method reads or writes its tiles, map, rows, config and turn
     * fields.
     */
    public GameTable game;
    /**
     * Makes the next placePiece call build its tile with the constructor that takes no attached
     * piece. It is true from construction and set again by placeNextPiece when replaying from the
     * first deal, then cleared by the first placement.
     */
    public boolean firstPlacement;

    public Board(GameTable game) {
        this.game = game;
        this.firstPlacement = true;
    }

    // Puts a new tile into the first free slot and records it on the map; returns the slot index.
    private byte placePiece(int valueA, int valueB, byte rot, int screenX, int screenY, byte piece, int x, int y) {
        // Stays 0 when no slot is free, so the caller then gets 0 back and no tile is created.
        byte slot = 0;

        for (int i = 0; i < this.game.tiles.length; i++) {
            if (this.game.tiles[i] == null) {
                slot = (byte) i;

                // Only the first tile after firstPlacement is set skips the piece argument in the
                // constructor; the link call below still runs whenever piece is not -1.
                if (this.firstPlacement) {
                    this.firstPlacement = false;
                    this.game.tiles[i]
                            = new Tile(slot, valueA, valueB, rot, screenX, screenY, this.game.config.endCount, x,
                                    y);
                }
                else {
                    this.game.tiles[i] = new Tile(slot, valueA, valueB, rot, screenX, screenY, this.game.config.endCount,
                            piece, x, y);
                }

                // piece is the slot of the tile this one attaches to, and -1 marks a tile with
                // nothing before it, as placeNextPiece passes for its first deal. The earlier tile
                // records the new slot through link.
                if (piece != -1) {
                    this.game.tiles[piece].link(slot);
                }

                // Writes the slot into game.map at the grid cell (x, y) that the caller computed.
                this.setCell(slot, x, y);

                if (this.game.phase != 4) {
                    this.game.resetBoard();
                }
                break;
            }
        }

        return slot;
    }

    /**
     * Returns every open end whose value equals either half of the tile, in openEnds order. It
     * returns null rather than an empty array when nothing matches or openEnds is unset. For
     * example, tile {3, 5} against ends with values 3, 6 and 5 yields the ends at indices 0 and 2.
     */
    public static DecodedRecord[] findEnds(byte[] tile) {
        Vector matches = new Vector();

        if (GameTable.openEnds != null) {
            for (int i = 0; i < GameTable.openEnds.length; i++) {
                if (GameTable.openEnds[i] != null
                        && (GameTable.openEnds[i].value == tile[0] || GameTable.openEnds[i].value == tile[1])) {
                    matches.addElement(GameTable.openEnds[i]);
                }
            }
        }

        if (matches.size() > 0) {
            DecodedRecord[] result = new DecodedRecord[matches.size()];
            int index = 0;
            Enumeration elements = matches.elements();

            while (elements.hasMoreElements()) {
                result[index] = (DecodedRecord) elements.nextElement();
                index++;
            }

            return result;
        }
        else {
            return null;
        }
    }

    /**
     * Creates the end at the given index on first use, passing active to the constructor. An
     * existing end is updated in place instead, so any reference held elsewhere, such as
     * game.pendingEnd, keeps pointing at the same object. On that path active only decides whether
     * reset is called and is not passed to the record.
     */
    private static void setEnd(int index, byte value, int screenX, int screenY, byte direction, boolean active, byte linkIndex) {
        if (GameTable.openEnds[index] == null) {
            GameTable.openEnds[index] = new DecodedRecord(index, value, screenX, screenY, direction, active, linkIndex);
        }
        else {
            GameTable.openEnds[index].update(value, screenX, screenY, direction, linkIndex);
            if (active) {
                GameTable.openEnds[index].reset();
            }
        }
    }

    /**
     * Deals config.handSize random tiles to each of the first config.playerCount rows and moves
     * what is left into GameTable.pool. It then makes sure at least one hand holds a double and
     * zeroes each row's cursor, offset and hitCount. Does nothing when GameTable.deck is null.
     */
    public final void dealHands() {
        if (GameTable.deck != null) {
            Vector indices = new Vector();

            // Deck positions are kept as strings so the Vector can hold them. Each pick removes
            // its entry, so no deck tile is dealt twice.
            for (int i = 0; i < GameTable.deck.length; i++) {
                indices.addElement("" + i);
            }

            this.game.rows[0].items = new Vector();

            // Row 0 is dealt first, then rows 1 to playerCount - 1; each pick is drawn with
            // GameCanvas.randomInt over the count still left in indices.
            for (int card = 0; card < this.game.config.handSize; card++) {
                int pick = GameCanvas.randomInt(indices.size(), 0);
                this.game.rows[0].items.addElement(GameTable.deck[Integer.parseInt((String) indices.elementAt(pick))]);
                indices.removeElementAt(pick);
            }

            for (int row = 1; row < this.game.config.playerCount; row++) {
                this.game.rows[row].items = new Vector();

                for (int card = 0; card < this.game.config.handSize; card++) {
                    int pick = GameCanvas.randomInt(indices.size(), 0);
                    this.game.rows[row]
                            .items
                            .addElement(GameTable.deck[Integer.parseInt((String) indices.elementAt(pick))]);
                    indices.removeElementAt(pick);
                }
            }

            // Whatever the hands did not take becomes the pool, in the order the remaining indices
            // were left in. With 28 deck tiles, 2 players and 7 tiles per hand, the pool holds 14.
            GameTable.pool = new byte[indices.size()][];

            for (int i = 0; i < indices.size(); i++) {
                GameTable.pool[i] = GameTable.deck[Integer.parseInt((String) indices.elementAt(i))];
            }

            boolean hasDouble = false;

            // Stops at the first row holding a tile with equal halves; hasDouble tells the step
            // below whether a swap is needed.
            for (int row = 0; row < this.game.rows.length; row++) {
                boolean found = false;

                for (int i = 0; i < this.game.rows[row].items.size(); i++) {
                    byte[] item = (byte[]) this.game.rows[row].items.elementAt(i);
                    if (item[0] == item[1]) {
                        hasDouble = true;
                        found = true;
                        break;
                    }
                }

                if (found) {
                    break;
                }
            }

            // No hand got a double: swap one from the pool into a random hand.
            if (!hasDouble) {
                // The row is picked at random, and the first double in the pool is swapped with a
                // random tile of that row. The swap copies values into the existing byte arrays
                // rather than swapping references. Those arrays are the ones held in
                // GameTable.deck, so the deck entries change too. If the pool holds no double,
                // nothing is swapped.
                int row = GameCanvas.randomInt(this.game.rows.length, 0);

                for (int i = 0; i < GameTable.pool.length; i++) {
                    if (GameTable.pool[i][0] == GameTable.pool[i][1]) {
                        int pick = GameCanvas.randomInt(this.game.rows[row].items.size(), 0);
                        byte[] swap = new byte[2];
                        swap[0] = ((byte[]) this.game.rows[row].items.elementAt(pick))[0];
                        swap[1] = ((byte[]) this.game.rows[row].items.elementAt(pick))[1];
                        ((byte[]) this.game.rows[row].items.elementAt(pick))[0] = GameTable.pool[i][0];
                        ((byte[]) this.game.rows[row].items.elementAt(pick))[1] = GameTable.pool[i][1];
                        GameTable.pool[i][0] = swap[0];
                        GameTable.pool[i][1] = swap[1];
                        break;
                    }
                }
            }

            for (int row = 0; row < this.game.rows.length; row++) {
                this.game.rows[row].cursor = 0;
                this.game.rows[row].offset = 0;
                this.game.rows[row].hitCount = 0;
            }
        }
    }

    /**
     * Attaches tile to the given open end. From end.direction and which half matches, it picks the
     * screen position, rotation, grid cell and the direction the end faces next. It then places
     * the tile and moves the end onto it, with the tile's free half as the end's new value. In
     * grid terms direction 0 grows towards smaller y, 1 towards larger y, 2 towards smaller x and
     * 3 towards larger x, and each candidate needs two valid cells in game.open.
     */
    public final void movePiece(DecodedRecord end, byte[] tile) {
        int drawX = 0;
        int drawY = 0;
        // Stays -1, like x and y, when no candidate cell pair is valid.
        byte rotation = -1;
        byte direction = 0;
        Tile anchor = this.game.tiles[end.tileIndex];
        int x = -1;
        int y = -1;
        // The value the end carries after the move: tile[1] for a double or when tile[0] matches,
        // otherwise tile[0].
        byte tileValueB = 0;
        byte newOrientation = 0;

        switch (end.direction) {
            case 0:
                drawX = end.screenX;
                drawY = end.screenY - Tile.marginX;

                // A double met while doubleAllowed is set is laid crosswise beside the anchor,
                // facing direction 3 with orientation 2, and skips the free-cell checks. If gridX
                // + 1 runs past the row's width, it goes at gridX - 2 instead; for example, anchor
                // column 9 in a 10-wide row gives column 7.
                if (this.game.doubleAllowed && tile[0] == tile[1]) {
                    drawX = end.screenX + Tile.stepX;
                    drawY = end.screenY;
                    rotation = 1;
                    direction = 3;
                    tileValueB = tile[1];
                    x = anchor.gridX + 1;
                    y = anchor.gridY;

                    if (x >= this.game.open[y].length) {
                        x = anchor.gridX - 2;
                    }

                    newOrientation = 2;
                    break;
                }
                else if (tile[0] == end.value) {
                    if (this.isValidCell(anchor.gridX, anchor.gridY - 1) && this.isValidCell(anchor.gridX, anchor.gridY - 2)) {
                        rotation = 2;
                        direction = 0;
                        tileValueB = tile[1];
                        x = anchor.gridX;
                        y = anchor.gridY - 2;
                    }
                    else if (this.isValidCell(anchor.gridX + 1, anchor.gridY) && this.isValidCell(anchor.gridX + 2, anchor.gridY)) {
                        rotation = 1;
                        direction = 3;
                        tileValueB = tile[1];
                        x = anchor.gridX + 1;
                        y = anchor.gridY;
                    }
                    else if (this.isValidCell(anchor.gridX - 1, anchor.gridY) && this.isValidCell(anchor.gridX - 2, anchor.gridY)) {
                        rotation = 3;
                        direction = 2;
                        tileValueB = tile[1];
                        x = anchor.gridX - 2;
                        y = anchor.gridY;
                    }
                }
                else if (this.isValidCell(anchor.gridX, anchor.gridY - 1) && this.isValidCell(anchor.gridX, anchor.gridY - 2)) {
                    rotation = 0;
                    direction = 0;
                    tileValueB = tile[0];
                    x = anchor.gridX;
                    y = anchor.gridY - 2;
                }
                else if (this.isValidCell(anchor.gridX + 1, anchor.gridY) && this.isValidCell(anchor.gridX + 2, anchor.gridY)) {
                    rotation = 3;
                    direction = 3;
                    tileValueB = tile[0];
                    x = anchor.gridX + 1;
                    y = anchor.gridY;
                }
                else if (this.isValidCell(anchor.gridX - 1, anchor.gridY) && this.isValidCell(anchor.gridX - 2, anchor.gridY)) {
                    rotation = 1;
                    direction = 2;
                    tileValueB = tile[0];
                    x = anchor.gridX - 2;
                    y = anchor.gridY;
                }

                // A non-double keeps the anchor's orientation; the double path has already broken
                // out with its own value.
                newOrientation = anchor.orientation;
                break;
            case 1:
                drawX = end.screenX;
                drawY = end.screenY;

                // In this direction a double goes left of the anchor at gridX - 2, falling back to
                // gridX + 1 when that would be negative. For example, gridX 1 gives -1, so column
                // 2 is used.
                if (this.game.doubleAllowed && tile[0] == tile[1]) {
                    rotation = 1;
                    direction = 3;
                    tileValueB = tile[1];
                    x = anchor.gridX - 2;
                    if (x < 0) {
                        x = anchor.gridX + 1;
                    }

                    y = anchor.gridY;
                    newOrientation = 2;
                    break;
                }
                else if (tile[0] == end.value) {
                    // An inactive end, such as the ones created beside the first tile, starts the
                    // new tile one row below the anchor (cells +1 and +2) instead of two rows
                    // below (cells +2 and +3).
                    if (this.isValidCell(anchor.gridX, anchor.gridY + 2) && this.isValidCell(anchor.gridX, anchor.gridY + 3)
                            || !end.active && this.isValidCell(anchor.gridX, anchor.gridY + 1) && this.isValidCell(anchor.gridX, anchor.gridY + 2)) {
                        rotation = 0;
                        direction = 1;
                        tileValueB = tile[1];
                        if (!end.active) {
                            x = anchor.gridX;
                            y = anchor.gridY + 1;
                        }
                        else {
                            x = anchor.gridX;
                            y = anchor.gridY + 2;
                        }
                    }
                    else if (this.isValidCell(anchor.gridX + 1, anchor.gridY + 1) && this.isValidCell(anchor.gridX + 2, anchor.gridY + 1)) {
                        rotation = 1;
                        direction = 3;
                        tileValueB = tile[1];
                        x = anchor.gridX + 1;
                        y = anchor.gridY + 1;
                    }
                    else if (this.isValidCell(anchor.gridX - 1, anchor.gridY + 1) && this.isValidCell(anchor.gridX - 2, anchor.gridY + 1)) {
                        rotation = 3;
                        direction = 2;
                        tileValueB = tile[1];
                        x = anchor.gridX - 2;
                        y = anchor.gridY + 1;
                    }
                }
                else if (this.isValidCell(anchor.gridX, anchor.gridY + 2) && this.isValidCell(anchor.gridX, anchor.gridY + 3)
                        || !end.active && this.isValidCell(anchor.gridX, anchor.gridY + 1) && this.isValidCell(anchor.gridX, anchor.gridY + 2)) {
                    rotation = 2;
                    direction = 1;
                    tileValueB = tile[0];
                    if (!end.active) {
                        x = anchor.gridX;
                        y = anchor.gridY + 1;
                    }
                    else {
                        x = anchor.gridX;
                        y = anchor.gridY + 2;
                    }
                }
                else if (this.isValidCell(anchor.gridX + 1, anchor.gridY + 1) && this.isValidCell(anchor.gridX + 2, anchor.gridY + 1)) {
                    rotation = 3;
                    direction = 3;
                    tileValueB = tile[0];
                    x = anchor.gridX + 1;
                    y = anchor.gridY + 1;
                }
                else if (this.isValidCell(anchor.gridX - 1, anchor.gridY + 1) && this.isValidCell(anchor.gridX - 2, anchor.gridY + 1)) {
                    rotation = 1;
                    direction = 2;
                    tileValueB = tile[0];
                    x = anchor.gridX - 2;
                    y = anchor.gridY + 1;
                }

                newOrientation = anchor.orientation;
                break;
            case 2:
                drawX = end.screenX - Tile.tileWidth;
                drawY = end.screenY;

                // A double on a leftward end is laid upright at gridX - 1, one row up, with
                // orientation 2. In column 0 it instead goes straight above the anchor at gridY -
                // 2 with orientation 1.
                if (this.game.doubleAllowed && tile[0] == tile[1]) {
                    if (anchor.gridX - 1 >= 0) {
                        rotation = 0;
                        direction = 0;
                        tileValueB = tile[1];
                        x = anchor.gridX - 1;
                        y = anchor.gridY - 1;
                        newOrientation = 2;
                    }
                    else {
                        rotation = 0;
                        direction = 0;
                        tileValueB = tile[1];
                        x = anchor.gridX;
                        y = anchor.gridY - 2;
                        newOrientation = 1;
                    }
                    break;
                }
                else if (tile[0] == end.value) {
                    // Candidates here are straight left first, then up, then down.
                    if (this.isValidCell(anchor.gridX - 1, anchor.gridY) && this.isValidCell(anchor.gridX - 2, anchor.gridY)) {
                        rotation = 3;
                        direction = 2;
                        tileValueB = tile[1];
                        x = anchor.gridX - 2;
                        y = anchor.gridY;
                    }
                    else if (this.isValidCell(anchor.gridX, anchor.gridY - 1) && this.isValidCell(anchor.gridX, anchor.gridY - 2)) {
                        rotation = 2;
                        direction = 0;
                        tileValueB = tile[1];
                        x = anchor.gridX;
                        y = anchor.gridY - 2;
                    }
                    else if (this.isValidCell(anchor.gridX, anchor.gridY + 1) && this.isValidCell(anchor.gridX, anchor.gridY + 2)) {
                        rotation = 0;
                        direction = 1;
                        tileValueB = tile[1];
                        x = anchor.gridX;
                        y = anchor.gridY + 1;
                    }
                }
                else if (this.isValidCell(anchor.gridX - 1, anchor.gridY) && this.isValidCell(anchor.gridX - 2, anchor.gridY)) {
                    rotation = 1;
                    direction = 2;
                    tileValueB = tile[0];
                    x = anchor.gridX - 2;
                    y = anchor.gridY;
                }
                else if (this.isValidCell(anchor.gridX, anchor.gridY - 1) && this.isValidCell(anchor.gridX, anchor.gridY - 2)) {
                    rotation = 0;
                    direction = 0;
                    tileValueB = tile[0];
                    x = anchor.gridX;
                    y = anchor.gridY - 2;
                }
                else if (this.isValidCell(anchor.gridX, anchor.gridY + 1) && this.isValidCell(anchor.gridX, anchor.gridY + 2)) {
                    rotation = 2;
                    direction = 1;
                    tileValueB = tile[0];
                    x = anchor.gridX;
                    y = anchor.gridY + 1;
                }

                newOrientation = anchor.orientation;
                break;
            case 3:
                drawX = end.screenX;
                drawY = end.screenY;

                if (this.game.doubleAllowed && tile[0] == tile[1]) {
                    // The right-hand double goes two columns over and one row up when gridX + 2
                    // still fits within gridHalf * 2 columns. Otherwise it goes directly below at
                    // gridY + 1 with orientation 1. Both forms draw half a tile left of the end
                    // and one tile height down. For example, gridHalf 5 gives 10 columns, so gridX
                    // 7 is the last anchor column that takes the first form.
                    if (anchor.gridX + 2 <= this.game.gridHalf * 2 - 1) {
                        drawX = end.screenX - Tile.tileWidth / 2;
                        drawY = end.screenY + Tile.tileHeight;
                        rotation = 0;
                        direction = 1;
                        tileValueB = tile[1];
                        x = anchor.gridX + 2;
                        y = anchor.gridY - 1;
                        newOrientation = 2;
                    }
                    else {
                        drawX = end.screenX - Tile.tileWidth / 2;
                        drawY = end.screenY + Tile.tileHeight;
                        rotation = 0;
                        direction = 1;
                        tileValueB = tile[1];
                        x = anchor.gridX;
                        y = anchor.gridY + 1;
                        newOrientation = 1;
                    }
                    break;
                }
                else if (tile[0] == end.value) {
                    // Straight right needs cells at gridX + 2 and gridX + 3; after that come down
                    // and then up, each starting one column over.
                    if (this.isValidCell(anchor.gridX + 2, anchor.gridY) && this.isValidCell(anchor.gridX + 3, anchor.gridY)) {
                        rotation = 1;
                        direction = 3;
                        tileValueB = tile[1];
                        x = anchor.gridX + 2;
                        y = anchor.gridY;
                    }
                    else if (this.isValidCell(anchor.gridX + 1, anchor.gridY + 1) && this.isValidCell(anchor.gridX + 1, anchor.gridY + 2)) {
                        rotation = 0;
                        direction = 1;
                        tileValueB = tile[1];
                        x = anchor.gridX + 1;
                        y = anchor.gridY + 1;
                    }
                    else if (this.isValidCell(anchor.gridX + 1, anchor.gridY - 1) && this.isValidCell(anchor.gridX + 1, anchor.gridY - 2)) {
                        rotation = 2;
                        direction = 0;
                        tileValueB = tile[1];
                        x = anchor.gridX + 1;
                        y = anchor.gridY - 2;
                    }
                }
                else if (this.isValidCell(anchor.gridX + 2, anchor.gridY) && this.isValidCell(anchor.gridX + 3, anchor.gridY)) {
                    rotation = 3;
                    direction = 3;
                    tileValueB = tile[0];
                    x = anchor.gridX + 2;
                    y = anchor.gridY;
                }
                else if (this.isValidCell(anchor.gridX + 1, anchor.gridY + 1) && this.isValidCell(anchor.gridX + 1, anchor.gridY + 2)) {
                    rotation = 2;
                    direction = 1;
                    tileValueB = tile[0];
                    x = anchor.gridX + 1;
                    y = anchor.gridY + 1;
                }
                else if (this.isValidCell(anchor.gridX + 1, anchor.gridY - 1) && this.isValidCell(anchor.gridX + 1, anchor.gridY - 2)) {
                    rotation = 0;
                    direction = 0;
                    tileValueB = tile[0];
                    x = anchor.gridX + 1;
                    y = anchor.gridY - 2;
                }

                newOrientation = anchor.orientation;
        }

        if (x < 0 || y < 0 || x >= this.game.open[0].length || y >= this.game.open.length) {
            GameCanvas.logLine("");
        }

        // The anchor slot is passed as piece, so placePiece links the anchor to the new tile.
        byte placed = this.placePiece(tile[0], tile[1], rotation, drawX, drawY, end.tileIndex, x, y);
        Tile placedTile = this.game.tiles[placed];
        // lastPlaced records only doubles placed while doubleAllowed is set.
        if (this.game.doubleAllowed && placedTile.doubleTile) {
            this.game.lastPlaced = placed;
        }

        // An end that was inactive is reset, and the new tile gets orientation 1 whatever
        // newOrientation was computed; active ends take newOrientation.
        if (!end.active) {
            end.reset();
            placedTile.orientation = 1;
        }
        else {
            placedTile.orientation = newOrientation;
        }

        // The same end object now sits on the new tile with the free half as its value, so the
        // next tile on this side attaches here.
        end.update(tileValueB, drawX, drawY, direction, placed);

        for (int i = 0; i < GameTable.openEnds.length; i++) {
            if (GameTable.openEnds[i] != null) {
                GameCanvas.logLine("openend" + i + "=" + GameTable.openEnds[i].value);
            }
        }
    }

    /**
     * Lays the opening tile from game.openingValues in the middle of the grid and centred in a 240
     * by 304 area on screen. Its column is gridHalf / 2 * 2, rounded down to even (gridHalf 7
     * gives 6), and its row is map.length / 2. record is passed as the attached piece. With
     * config.endCount of at least 4 and a double opening, four ends are opened; otherwise only the
     * two sideways ends.
     */
    public final void spawnPiece(byte record) {
        byte tileIndex
                = this.placePiece(this.game.openingValues[0], this.game.openingValues[1], (byte) 1,
                        (240 - Tile.tileWidth) / 2, (304 - Tile.tileHeight) / 2, record, this.game.gridHalf / 2 * 2,
                        this.game.map.length / 2);
        this.game.tiles[tileIndex].marked = true;

        if (this.game.config.endCount >= 4) {
            if (this.game.tiles[tileIndex].doubleTile) {
                // Ends 0 and 1 face directions 2 and 3 from the left and right edges of the tile
                // and start active. Ends 2 and 3 face 0 and 1 and start inactive, so movePiece
                // treats their first tile differently.
                setEnd(0, this.game.openingValues[0], (240 - Tile.tileWidth) / 2, (304 - Tile.tileHeight) / 2, (byte) 2, true,
                        tileIndex
                );
                setEnd(1, this.game.openingValues[1], (240 - Tile.tileWidth) / 2 + Tile.tileWidth,
                        (304 - Tile.tileHeight) / 2, (byte) 3, true, tileIndex
                );
                setEnd(2, this.game.openingValues[0], (240 - Tile.tileWidth) / 2, (304 - Tile.tileHeight) / 2, (byte) 0, false,
                        tileIndex
                );
                setEnd(3, this.game.openingValues[0], (240 - Tile.tileWidth) / 2 + Tile.tileWidth,
                        (304 - Tile.tileHeight) / 2, (byte) 1, false, tileIndex
                );
                // Writes the same cell placePiece already set, then returns so the two-end setup
                // below is skipped.
                this.setCell(tileIndex, this.game.gridHalf / 2 * 2, this.game.map.length / 2);
                return;
            }

            // A non-double opening turns doubleAllowed on, so movePiece later lays doubles
            // crosswise.
            this.game.doubleAllowed = true;
        }

        setEnd(0, this.game.openingValues[0], (240 - Tile.tileWidth) / 2, (304 - Tile.tileHeight) / 2, (byte) 2, true, tileIndex
        );
        setEnd(1, this.game.openingValues[1], (240 - Tile.tileWidth) / 2 + Tile.tileWidth, (304 - Tile.tileHeight) / 2, (byte) 3,
                true, tileIndex
        );
        this.setCell(tileIndex, this.game.gridHalf / 2 * 2, this.game.map.length / 2);
    }

    /**
     * Moves the turn to the next player, wrapping after config.playerCount - 1; with 4 players,
     * turn 3 becomes 0. The old turn is kept in previousTurn.
     */
    public final void advanceTurn() {
        this.game.previousTurn = this.game.turn;
        if (this.game.turn < this.game.config.playerCount - 1) {
            this.game.turn++;
        }
        else {
            this.game.turn = 0;
        }
    }

    /**
     * map is indexed row first, as map[y][x]; -1 there means empty, as allocateMap fills it.
     */
    private void setCell(byte tileIndex, int x, int y) {
        GameCanvas.logLine("id=" + tileIndex + " mapX=" + x + " mapY=" + y);
        this.game.map[y][x] = tileIndex;
    }

    /**
     * Replays game.deals one step per call. At dealIndex 0 it lays the first deal as the opening
     * tile with four ends and makes end 3 the pending end. Each later call attaches the next deal
     * to that same end through movePiece, which moves the end object onto the new tile, so the
     * chain keeps growing from one side.
     */
    public final void placeNextPiece() {
        byte tileIndex = 0;

        if (this.game.dealIndex == 0) {
            // Setting firstPlacement makes the opening tile use the constructor without a linked
            // piece; piece -1 also skips link.
            this.firstPlacement = true;
            this.game.currentDeal = this.game.deals[this.game.dealIndex];

            tileIndex
                    = this.placePiece(this.game.currentDeal.valueA, this.game.currentDeal.valueB, (byte) 1,
                            (240 - Tile.tileWidth) / 2,
                            (304 - Tile.tileHeight) / 2, (byte) -1, this.game.gridHalf / 2 * 2,
                            this.game.map.length / 2);
            this.game.tiles[tileIndex].marked = true;

            setEnd(0, this.game.tiles[tileIndex].valueA, (240 - Tile.tileWidth) / 2, (304 - Tile.tileHeight) / 2, (byte) 2, true,
                    tileIndex
            );
            setEnd(1, this.game.tiles[tileIndex].valueB, (240 - Tile.tileWidth) / 2 + Tile.tileWidth,
                    (304 - Tile.tileHeight) / 2, (byte) 3, true, tileIndex
            );
            setEnd(2, this.game.tiles[tileIndex].valueA, (240 - Tile.tileWidth) / 2, (304 - Tile.tileHeight) / 2, (byte) 0, false,
                    tileIndex
            );
            setEnd(3, this.game.tiles[tileIndex].valueA, (240 - Tile.tileWidth) / 2 + Tile.tileWidth,
                    (304 - Tile.tileHeight) / 2, (byte) 1, false, tileIndex
            );
            this.setCell(tileIndex, this.game.gridHalf / 2 * 2, this.game.map.length / 2);
            // openEnds[3] faces direction 1 and starts inactive, so the first replayed tile lands
            // one row below the opening tile.
            this.game.pendingEnd = GameTable.openEnds[3];
        }
        else {
            this.game.currentDeal = this.game.deals[this.game.dealIndex];

            if (this.game.currentDeal != null) {
                // While flag 2 is blocked, the call only clears it and returns before dealIndex is
                // advanced, so the same deal is played on the next call.
                if (this.game.isBlocked((byte) 2)) {
                    this.game.setBlocked((byte) 2, false);
                    return;
                }

                this.movePiece(this.game.pendingEnd, new byte[]{this.game.currentDeal.valueA, this.game.currentDeal.valueB});
            }
            else {
                // A null deal ends the replay: dealIndex is set to deals.length and then advanced
                // past it.
                this.game.dealIndex = this.game.deals.length;
            }
        }

        this.game.dealIndex++;
    }

    /**
     * Cells outside game.open count as not valid, so movePiece can test neighbours near the edges
     * without its own range checks; inside the range, the stored flag decides.
     */
    public final boolean isValidCell(int x, int y) {
        return x >= 0 && y >= 0 && y < this.game.open.length && x < this.game.open[y].length ? this.game.open[y][x] : false;
    }

    /**
     * Picks an index by game type and returns -1 for types other than 0 to 4. Ties go to the
     * lowest index in both branches.
     */
    public final int selectBestIndex() {
        int best = -1;

        switch (this.game.config.gameType) {
            case 0:
            case 1:
                // Types 0 and 1: each row's findLargest result gives its first value, or -1 when
                // findLargest returns null. The result is the first row whose value equals
                // GameCanvas.maxValue of those values, or -1 if none does.
                byte[][] largest = new byte[this.game.rows.length][];

                for (int i = 0; i < this.game.rows.length; i++) {
                    largest[i] = this.game.rows[i].findLargest();
                }

                int[] firstValues = new int[largest.length];

                for (int i = 0; i < largest.length; i++) {
                    if (largest[i] != null) {
                        firstValues[i] = largest[i][0];
                    }
                    else {
                        firstValues[i] = -1;
                    }
                }

                int highestFirst = GameCanvas.maxValue(firstValues);

                for (int i = 0; i < firstValues.length; i++) {
                    if (firstValues[i] == highestFirst) {
                        best = i;
                        break;
                    }
                }

                return best;
            case 2:
            case 3:
            case 4:
                // Types 2 to 4: sums both scores entries of each selectable player. The result is
                // the position within selectable, not the player number, of the first sum equal to
                // GameCanvas.minValue. For example, sums {12, 7, 7} give 1 when minValue returns
                // 7.
                int[] sums = new int[this.game.selectable.length];

                for (int i = 0; i < this.game.selectable.length; i++) {
                    sums[i]
                            = this.game.scores[this.game.selectable[i]][0] + this.game.scores[this.game.selectable[i]][1];
                }

                int lowestSum = GameCanvas.minValue(sums);

                for (int i = 0; i < this.game.selectable.length; i++) {
                    if (sums[i] == lowestSum) {
                        best = i;
                        break;
                    }
                }

                return best;
        }

        return best;
    }

    /**
     * Builds game.map with config.cellSize * 4 rows when config.endCount exceeds 2, otherwise
     * cellSize * 2 rows, and gridHalf * 2 columns. For example, cellSize 5, endCount 4 and
     * gridHalf 6 give 20 rows of 12. Every cell is set to -1 because 0 is a valid tile slot.
     */
    public final void allocateMap() {
        if (this.game.config.endCount > 2) {
            this.game.map = new byte[this.game.config.cellSize * 4][this.game.gridHalf * 2];
        }
        else {
            this.game.map = new byte[this.game.config.cellSize * 2][this.game.gridHalf * 2];
        }

        for (int i = 0; i < this.game.map.length; i++) {
            for (int p = 0; p < this.game.map[i].length; p++) {
                this.game.map[i][p] = -1;
            }
        }
    }

    // Sums the values of all active ends and scores the sum when it is a multiple of 5 and/or 3.
    public final void applyScore(ScheduledTask hand) {
        // Only ends with active set count, so the inactive ends beside an opening double add
        // nothing.
        int points = 0;

        for (int i = 0; i < GameTable.openEnds.length; i++) {
            if (GameTable.openEnds[i] != null && GameTable.openEnds[i].active) {
                points += GameTable.openEnds[i].value;
            }
        }

        switch (this.game.config.gameType) {
            case 2:
                // A sum of 0 also passes the test, so addProgress(0) is called, while addScore
                // needs a positive sum. A sum of 15 scores 15 here; a sum of 14 scores nothing.
                if (points % 5 == 0) {
                    hand.addProgress(points);
                    if (points > 0) {
                        this.game.addScore(points, this.game.scoreX, this.game.scoreY);
                    }
                }
                break;
            case 3:
                // A sum of 12 scores 12 here; a sum of 10 scores nothing.
                if (points % 3 == 0) {
                    hand.addProgress(points);
                    if (points > 0) {
                        this.game.addScore(points, this.game.scoreX, this.game.scoreY);
                    }
                }
                break;
            case 4:
                // Both tests are applied independently, so a multiple of 15 counts twice: 15 calls
                // addProgress twice and adds 30, 9 adds 9, 10 adds 10 and 7 adds nothing.
                int total = 0;
                if (points % 3 == 0) {
                    hand.addProgress(points);
                    total = 0 + points;
                }

                if (points % 5 == 0) {
                    hand.addProgress(points);
                    total += points;
                }

                if (total > 0) {
                    this.game.addScore(total, this.game.scoreX, this.game.scoreY);
                }
        }
    }
}
