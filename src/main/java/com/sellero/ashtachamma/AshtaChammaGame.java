package com.sellero.ashtachamma;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rules of one game on the 5x5 board, x the column from the left and y the row from the top.
 * The game changes only through commands, so every device that applies the same commands in the
 * same order holds the same game: "roll_dice~b1~b2~b3~b4" (the four shells, true when up),
 * "move_piece~x~y" (the current player's piece on that square) and "left_game~COLOUR".
 */
public class AshtaChammaGame {
	public static final Point CENTRE = new Point(2, 2);
	private static final int INNER_RING = 16;
	/**
	 * BLUE's 25 steps: the outer ring from its start square, the inner ring the other way round,
	 * then the centre. Turning the board a quarter, (x, y) to (y, 4 - x), gives the next colour's.
	 */
	private static final Point[] BLUE_PATH = {
			new Point(2, 4), new Point(3, 4), new Point(4, 4), new Point(4, 3), new Point(4, 2), new Point(4, 1),
			new Point(4, 0), new Point(3, 0), new Point(2, 0), new Point(1, 0), new Point(0, 0), new Point(0, 1),
			new Point(0, 2), new Point(0, 3), new Point(0, 4), new Point(1, 4),
			new Point(1, 3), new Point(1, 2), new Point(1, 1), new Point(2, 1), new Point(3, 1), new Point(3, 2),
			new Point(3, 3), new Point(2, 3), CENTRE};

	private final List<Player> players;
	private final Map<Player, Piece[]> pieces = new EnumMap<Player, Piece[]>(Player.class);
	private final Set<Player> captured = EnumSet.noneOf(Player.class);
	private final Set<Player> left = EnumSet.noneOf(Player.class);
	private int turn = 0;
	private boolean[] shells = null;
	// The steps the current player may move; 0 while that player is to throw.
	private int steps = 0;
	private Player winner = null;

	public AshtaChammaGame(Collection<Player> inGame) {
		players = new ArrayList<Player>(EnumSet.copyOf(inGame));
		for (Player player : players) {
			Piece[] own = new Piece[4];
			for (int i = 0; i < own.length; i++) {
				own[i] = new Piece(player, i + 1, square(player, 0));
			}
			pieces.put(player, own);
		}
	}

	public static Point square(Player player, int step) {
		Point square = new Point(BLUE_PATH[step]);
		for (int i = 0; i < player.ordinal(); i++) {
			square = new Point(square.y, 4 - square.x);
		}
		return square;
	}

	public static boolean isSafe(Point square) {
		if (square.equals(CENTRE))
			return true;
		for (Player player : Player.values()) {
			if (square(player, 0).equals(square))
				return true;
		}
		return false;
	}

	/** Steps for a throw: the shells that landed up, or 8 when none did. */
	public static int stepsOf(boolean[] shells) {
		int up = 0;
		for (boolean shell : shells) {
			if (shell)
				up++;
		}
		return up == 0 ? 8 : up;
	}

	/** Seats of the humans, in every mode: BLUE, GREEN with three or more, RED, YELLOW with four. */
	public static List<Player> humanSeats(int humans) {
		List<Player> seats = new ArrayList<Player>();
		seats.add(Player.BLUE);
		if (humans > 2)
			seats.add(Player.GREEN);
		seats.add(Player.RED);
		if (humans > 3)
			seats.add(Player.YELLOW);
		return seats;
	}

	/** Seats of the computers beside that many humans, in every mode. */
	public static List<Player> computerSeats(int humans, int computers) {
		List<Player> seats = new ArrayList<Player>();
		if (humans == 2 && computers > 0)
			seats.add(Player.GREEN);
		if ((humans == 2 && computers == 2) || (humans == 3 && computers == 1))
			seats.add(Player.YELLOW);
		return seats;
	}

	public List<Player> getPlayers() {
		return players;
	}

	public Piece[] getPieces(Player player) {
		return pieces.get(player);
	}

	public Player getCurrentPlayer() {
		return players.get(turn);
	}

	public boolean isAwaitingThrow() {
		return winner == null && steps == 0;
	}

	/** The last throw, or null before the first. */
	public boolean[] getShells() {
		return shells;
	}

	public Player getWinner() {
		return winner;
	}

	public Piece[] getMovablePieces() {
		List<Piece> movable = new ArrayList<Piece>();
		if (winner == null && steps > 0) {
			Player player = getCurrentPlayer();
			for (Piece piece : pieces.get(player)) {
				int to = stepOf(piece) + steps;
				if (to < BLUE_PATH.length && (to < INNER_RING || captured.contains(player)))
					movable.add(piece);
			}
		}
		return movable.toArray(new Piece[0]);
	}

	/**
	 * Applies one command. A command that does not fit the game's state, such as a throw while a
	 * piece is to move, changes nothing.
	 */
	public void apply(String command) {
		String[] parts = command.split("~");
		if (winner != null)
			return;
		if (parts[0].equals("roll_dice") && parts.length == 5 && steps == 0) {
			shells = new boolean[4];
			for (int i = 0; i < 4; i++) {
				shells[i] = Boolean.parseBoolean(parts[i + 1]);
			}
			steps = stepsOf(shells);
			if (getMovablePieces().length == 0)
				nextTurn();
		} else if (parts[0].equals("move_piece") && parts.length == 3) {
			move(new Point(Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
		} else if (parts[0].equals("left_game") && parts.length == 2) {
			leave(Player.valueOf(parts[1]));
		}
	}

	private int stepOf(Piece piece) {
		for (int step = 0; step < BLUE_PATH.length; step++) {
			if (square(piece.player, step).equals(piece.position))
				return step;
		}
		return -1;
	}

	private void move(Point from) {
		for (Piece piece : getMovablePieces()) {
			if (piece.position.equals(from)) {
				Player player = piece.player;
				piece.position = square(player, stepOf(piece) + steps);
				boolean capture = false;
				if (!isSafe(piece.position)) {
					for (Player other : players) {
						for (Piece hit : pieces.get(other)) {
							if (other != player && hit.position.equals(piece.position)) {
								hit.position = square(other, 0);
								capture = true;
							}
						}
					}
				}
				if (capture)
					captured.add(player);
				int moved = steps;
				steps = 0;
				boolean allHome = true;
				for (Piece own : pieces.get(player)) {
					allHome &= own.position.equals(CENTRE);
				}
				if (allHome) {
					winner = player;
				} else if (moved != 4 && moved != 8 && !capture) {
					nextTurn();
				}
				return;
			}
		}
	}

	private void leave(Player player) {
		if (!players.contains(player) || !left.add(player))
			return;
		List<Player> staying = new ArrayList<Player>(players);
		staying.removeAll(left);
		if (staying.size() == 1) {
			winner = staying.get(0);
		} else if (getCurrentPlayer() == player) {
			nextTurn();
		}
	}

	private void nextTurn() {
		steps = 0;
		do {
			turn = (turn + 1) % players.size();
		} while (left.contains(players.get(turn)));
	}
}
