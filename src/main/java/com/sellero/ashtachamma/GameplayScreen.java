package com.sellero.ashtachamma;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellero.ashtachamma.database.AshtaChammaDB;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The game screen that every mode shares: the board, the pieces, the shells, the Throw button
 * and the line that says whose turn it is. A mode says who is in the game and who plays where,
 * and may send the commands elsewhere than straight into the game.
 */
public abstract class GameplayScreen extends Activity implements View.OnClickListener {
	/** The pause before a computer throws or moves. */
	public static final long COMPUTER_PAUSE = 1000L;

	protected AshtaChammaGame game = null;
	private final Random random = new Random();
	private final Handler handler = new Handler();
	private final LinearLayout[][] squares = new LinearLayout[5][5];
	private ImageView[] shells;
	private TextView tvStatus, tvSteps;
	private Button btnThrow;
	// Set once this device has sent the command for the game's present state.
	private boolean commandSent = false;

	private final Runnable computerTurn = new Runnable() {
		@Override
		public void run() {
			if (game == null || game.getWinner() != null || commandSent || !isComputer(game.getCurrentPlayer()))
				return;
			commandSent = true;
			if (game.isAwaitingThrow()) {
				throwShells();
			} else {
				moveComputerPiece(game.getMovablePieces());
			}
		}
	};

	/** True for a human who plays on this device. */
	protected abstract boolean isPlayedHere(Player player);

	/** True for a computer that this device plays. */
	protected abstract boolean isComputer(Player player);

	/** The gold this device gets when that player wins; none unless the mode pays. */
	protected long winnings(Player winner) {
		return 0;
	}

	/** Applies a command; modes that share the game with other devices send it there instead. */
	protected void sendCommand(String command) {
		applyCommand(command);
	}

	protected void throwShells() {
		sendCommand("roll_dice~" + random.nextBoolean() + "~" + random.nextBoolean() + "~" + random.nextBoolean()
				+ "~" + random.nextBoolean());
	}

	protected void moveComputerPiece(Piece[] movable) {
		movePiece(movable[random.nextInt(movable.length)]);
	}

	private void movePiece(Piece piece) {
		sendCommand("move_piece~" + piece.position.x + "~" + piece.position.y);
	}

	/** Called when this device leaves the game for home, during the game or after it. */
	protected void onLeave() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gameplay);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		tvSteps = (TextView) findViewById(R.id.tvSteps);
		btnThrow = (Button) findViewById(R.id.btnThrow);
		shells = new ImageView[]{(ImageView) findViewById(R.id.ivShell1), (ImageView) findViewById(R.id.ivShell2),
				(ImageView) findViewById(R.id.ivShell3), (ImageView) findViewById(R.id.ivShell4)};
		btnThrow.setTransformationMethod(null);
		btnThrow.setTextSize(DynamicUIHandler.GetDefaultTextSize(this) * 1.3f);
		tvStatus.setTextSize(DynamicUIHandler.GetDefaultTextSize(this) * 1.2f);
		tvSteps.setTextSize(DynamicUIHandler.GetDefaultTextSize(this) * 1.2f);
		btnThrow.setOnClickListener(this);

		LinearLayout board = (LinearLayout) findViewById(R.id.llBoard);
		int size = DynamicUIHandler.GetScreenWidth(this) * 9 / 10 / 5;
		for (int y = 0; y < 5; y++) {
			LinearLayout row = new LinearLayout(this);
			for (int x = 0; x < 5; x++) {
				LinearLayout square = new LinearLayout(this);
				square.setGravity(Gravity.CENTER);
				square.setBackgroundColor(getResources().getColor(
						AshtaChammaGame.isSafe(new Point(x, y)) ? R.color.safe_square : R.color.square));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.setMargins(1, 1, 1, 1);
				row.addView(square, lp);
				squares[x][y] = square;
			}
			board.addView(row);
		}
		refresh();
	}

	protected void startGame(List<Player> players) {
		game = new AshtaChammaGame(players);
		commandSent = false;
		refresh();
	}

	/** Applies a command that this device sent or received, and shows the game after it. */
	protected void applyCommand(String command) {
		if (game == null || game.getWinner() != null)
			return;
		game.apply(command);
		commandSent = false;
		if (command.startsWith("roll_dice"))
			GameSoundManager.playShellsSound(this);
		refresh();
		if (game.getWinner() != null) {
			long gold = winnings(game.getWinner());
			if (gold > 0)
				AshtaChammaDB.addGold(getApplicationContext(), gold);
			String message = gold > 0 ? "You win! " + gold + " gold added." : game.getWinner() + " wins the game.";
			MessageBox.Show(this, message, "Game Over", MessageBox.MESSAGE_BOX_BUTTON_OK, new Runnable() {
				@Override
				public void run() {
					goHome();
				}
			}, null);
		}
	}

	protected void refresh() {
		for (LinearLayout[] column : squares) {
			for (LinearLayout square : column) {
				square.removeAllViews();
			}
		}
		if (game == null) {
			tvStatus.setText("Waiting for the other players...");
			btnThrow.setEnabled(false);
			btnThrow.setBackgroundResource(R.drawable.rounded_rectangle_gray);
			return;
		}
		List<Piece> movable = Arrays.asList(game.getMovablePieces());
		Player current = game.getCurrentPlayer();
		boolean hereToMove = isPlayedHere(current) && !commandSent;
		for (Player player : game.getPlayers()) {
			for (Piece piece : game.getPieces(player)) {
				View view = piece.getView(this);
				view.setOnClickListener(this);
				squares[piece.position.x][piece.position.y].addView(view);
				if (hereToMove && movable.contains(piece))
					piece.playAnimation();
			}
		}
		// The pieces of a crowded square overlap just enough to fit in it, each partly in view.
		for (LinearLayout[] column : squares) {
			for (LinearLayout square : column) {
				int count = square.getChildCount(), size = square.getLayoutParams().width;
				for (int i = 0; i < count; i++) {
					View view = square.getChildAt(i);
					int piece = view.getLayoutParams().width;
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(piece, piece);
					lp.leftMargin = i == 0 ? 0 : Math.min(0, (size - piece) / (count - 1) - piece);
					view.setLayoutParams(lp);
				}
			}
		}
		boolean[] thrown = game.getShells();
		for (int i = 0; i < shells.length; i++) {
			shells[i].setImageResource(thrown != null && thrown[i] ? R.drawable.shell_up : R.drawable.shell_down);
		}
		tvSteps.setText(thrown == null ? "" : "Steps: " + AshtaChammaGame.stepsOf(thrown));
		boolean canThrow = hereToMove && game.isAwaitingThrow();
		btnThrow.setEnabled(canThrow);
		btnThrow.setBackgroundResource(canThrow ? R.drawable.new_rounded_rectangle_pink : R.drawable.rounded_rectangle_gray);

		if (game.getWinner() != null) {
			tvStatus.setText(game.getWinner() + " wins!");
		} else if (isPlayedHere(current)) {
			tvStatus.setText(game.isAwaitingThrow() ? current + ": tap Throw" : current + ": tap a bouncing piece to move it");
		} else if (isComputer(current)) {
			tvStatus.setText(current + " (computer) is playing");
			handler.removeCallbacks(computerTurn);
			handler.postDelayed(computerTurn, COMPUTER_PAUSE);
		} else {
			tvStatus.setText("Waiting for " + current);
		}
	}

	@Override
	public void onClick(View v) {
		if (game == null || commandSent || !isPlayedHere(game.getCurrentPlayer()))
			return;
		if (v == btnThrow && game.isAwaitingThrow()) {
			commandSent = true;
			refresh();
			throwShells();
		} else if (v.getTag() instanceof Piece && Arrays.asList(game.getMovablePieces()).contains(v.getTag())) {
			commandSent = true;
			refresh();
			movePiece((Piece) v.getTag());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		GameSoundManager.resumeBackgroundSound(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		GameSoundManager.stopBackgroundSound();
	}

	@Override
	public void onBackPressed() {
		MessageBox.Show(this, "Do you want to leave this game?", "Leave Game", MessageBox.MESSAGE_BOX_BUTTON_YES_NO, new Runnable() {
			@Override
			public void run() {
				goHome();
			}
		}, null);
	}

	protected void goHome() {
		handler.removeCallbacks(computerTurn);
		onLeave();
		startActivity(new Intent(getApplicationContext(), HomeScreen.class));
		finish();
	}
}
