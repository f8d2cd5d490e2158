package net.caltano.conf.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvalio.sdk.IAdInfo;

import net.caltano.hlzzx.R;

public final class FeedHolder implements View.OnClickListener {

    IAdInfo ad;

    View root;
    TextView titleView, descView, source;
    ImageView image, logo;

    public FeedHolder(ViewGroup parent) {
        root = View.inflate(parent.getContext(), R.layout.bd, parent);
        titleView = (TextView) root.findViewById(R.id.title);
        descView = (TextView) root.findViewById(R.id.h1);
        image = (ImageView) root.findViewById(R.id.gy);
        logo = (ImageView) root.findViewById(R.id.h3);
        source = (TextView) root.findViewById(R.id.h4);
        root.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ad.click(v);
    }
}
