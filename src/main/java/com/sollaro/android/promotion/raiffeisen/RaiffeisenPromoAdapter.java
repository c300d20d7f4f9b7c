/*
 * RecyclerView adapter that lists promotion participants for one symbol, each row showing a logo
 * loaded with Picasso and a trade button. Clicking the button opens the participant's trade URL
 * with the symbol's ISIN appended. It then reports the click through PromoTracking with the row
 * position. The list and the symbol are fixed at construction.
 */
package com.sollaro.android.promotion.raiffeisen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.sollaro.android.R;
import com.sollaro.android.model.Symbol;

import java.util.List;

public class RaiffeisenPromoAdapter extends RecyclerView.Adapter<RaiffeisenPromoAdapter.RaiffeisenViewHolder> {

    private List<Participant> participants;
    private Context mContext;
    private Symbol symbol;

    public RaiffeisenPromoAdapter(List<Participant> participants, Symbol symbol) {
        this.participants = participants;
        this.symbol = symbol;
    }


    public static class RaiffeisenViewHolder extends RecyclerView.ViewHolder {

        private ImageView participantLogo;
        private Button tradeButton;
        private View divider;

        public RaiffeisenViewHolder(View itemView) {
            super(itemView);
            participantLogo = itemView.findViewById(R.id.participantLogo);
            tradeButton = itemView.findViewById(R.id.tradeButton);
            divider = itemView.findViewById(R.id.topDivider);
        }

        public ImageView getParticipantLogo() {
            return participantLogo;
        }

        public Button getTradeButton() {
            return tradeButton;
        }

        public View getDivider() {
            return divider;
        }
    }


    @Override
    public RaiffeisenViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // mContext is overwritten by each parent's context, while the click handler uses the
        // clicked view's own context.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reiffeisen_promotion_item, parent, false);
        return new RaiffeisenViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RaiffeisenViewHolder participantViewHolder, final int i) {
        final Participant participant = participants.get(i);

        // If the logo URL fails to load, the app logo drawable is shown instead. fit and
        // centerInside scale the image to the view's bounds.
        Picasso.get().load(participant.getLogoUrl())
                .error(R.drawable.baha_logo_main)
                .fit().centerInside().into(participantViewHolder.getParticipantLogo());

        // Only the first row shows its top divider. The else branch matters because a recycled
        // holder may still carry the visible divider from row 0.
        if (i == 0)
            participantViewHolder.getDivider().setVisibility(View.VISIBLE);
        else
            participantViewHolder.getDivider().setVisibility(View.GONE);

        // i is captured at bind time, and the tracking call looks up participant i again in the
        // config's list, so that list and this adapter's list need the same order.
        participantViewHolder.getTradeButton().setOnClickListener(v -> {
            // This is plain concatenation, so a trade URL ending in an equals sign receives the
            // ISIN as that parameter's value.
            String addressToAdd = participant.getTradeUrl() + symbol.isin;
            Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(addressToAdd));
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            v.getContext().startActivity(myIntent);

            PromoTracking.userClickedOnTradeLink(v.getContext(), i, symbol);
        });
    }

    @Override
    public int getItemCount() {
        return participants.size();
    }
}
