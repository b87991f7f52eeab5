/*
 * Inflates or binds memory_view and keeps references to its season-count texts, the no-ticket and
 * view-all texts, and the nested ticket block. inflate never lets the inflater attach the view: it
 * adds the root to parent itself only when asked, then calls bind. bind finds each id in turn,
 * throwing with the resource name of the first one missing. The ticket view is found as a plain
 * View and handed to ContentBinding.bind, which runs its own checks. A missing child inside the
 * ticket therefore surfaces as that class's exception, naming the ticket's inner id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.tok.visselkobe.R;

/**
 * Binds memory_view: the season summary (year, match count, wins, losses, draws, win rate), the
 * no-ticket note, the view-all link and the latest match ticket as a nested ContentBinding.
 */
public final class MemoryViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView year;

  @NonNull
  public final TextView totalCount;

  @NonNull
  public final TextView winCount;

  @NonNull
  public final TextView loseCount;

  @NonNull
  public final TextView tieCount;

  @NonNull
  public final TextView winRate;

  @NonNull
  public final TextView noTicket;

  @NonNull
  public final TextView viewAll;

  @NonNull
  public final ContentBinding ticket;

  private MemoryViewBinding(@NonNull LinearLayout rootView, @NonNull TextView year,
      @NonNull TextView totalCount, @NonNull TextView winCount, @NonNull TextView loseCount,
      @NonNull TextView tieCount, @NonNull TextView winRate, @NonNull TextView noTicket,
      @NonNull TextView viewAll, @NonNull ContentBinding ticket) {
    this.rootView = rootView;
    this.year = year;
    this.totalCount = totalCount;
    this.winCount = winCount;
    this.loseCount = loseCount;
    this.tieCount = tieCount;
    this.winRate = winRate;
    this.noTicket = noTicket;
    this.viewAll = viewAll;
    this.ticket = ticket;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemoryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root rather than parent, which is what
    // bind needs. When attachToParent is true, parent must not be null, because addView is called
    // on it.
    View root = inflater.inflate(R.layout.memory_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemoryViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.year;
      TextView year = ViewBindings.findChildViewById(rootView, id);
      if (year == null) {
        break missingId;
      }

      id = R.id.total_count;
      TextView totalCount = ViewBindings.findChildViewById(rootView, id);
      if (totalCount == null) {
        break missingId;
      }

      id = R.id.win_count;
      TextView winCount = ViewBindings.findChildViewById(rootView, id);
      if (winCount == null) {
        break missingId;
      }

      id = R.id.lose_count;
      TextView loseCount = ViewBindings.findChildViewById(rootView, id);
      if (loseCount == null) {
        break missingId;
      }

      id = R.id.tie_count;
      TextView tieCount = ViewBindings.findChildViewById(rootView, id);
      if (tieCount == null) {
        break missingId;
      }

      id = R.id.win_rate;
      TextView winRate = ViewBindings.findChildViewById(rootView, id);
      if (winRate == null) {
        break missingId;
      }

      id = R.id.no_ticket;
      TextView noTicket = ViewBindings.findChildViewById(rootView, id);
      if (noTicket == null) {
        break missingId;
      }

      id = R.id.view_all;
      TextView viewAll = ViewBindings.findChildViewById(rootView, id);
      if (viewAll == null) {
        break missingId;
      }

      id = R.id.ticket;
      // The ticket is looked up as a plain View. ContentBinding.bind later casts it to
      // LinearLayout and resolves its children.
      View ticket = ViewBindings.findChildViewById(rootView, id);
      if (ticket == null) {
        break missingId;
      }
      ContentBinding binding_ticket = ContentBinding.bind(ticket);

      return new MemoryViewBinding((LinearLayout) rootView, year, totalCount, winCount, loseCount,
          tieCount, winRate, noTicket, viewAll, binding_ticket);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
