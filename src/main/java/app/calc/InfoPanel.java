/*
 * Serves two unrelated uses chosen by kind. Built from an Activity (kind 0), it holds info-pane
 * views and updateDisplay refreshes the unit, memory, answer, input-radix and result labels from
 * the current mode and global state. Built from strings and a list (kind 1), the same fields hold
 * font request data that toString prints with Base64 certificates.
 */
package app.calc;

import android.app.Activity;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import app.core.AppSettings;
import my.android.procalc.R;

public final class InfoPanel
{

    /**
     * Typed Object because meaning depends on kind: views in kind 0, strings or a list in kind 1.
     */
    public final Object unitView;
    public final Object memView;
    public final Object ansView;
    public final Object resultView;
    public final Object inputLabel;
    /**
     * 0 for the activity-built panel, 1 for the font request form; only toString reads it.
     */
    public final int kind;

    public InfoPanel(Activity activity)
    {
        kind = 0;
        unitView = activity.findViewById(R.id.infopane_unit);
        memView = activity.findViewById(R.id.infopane_mem);
        ansView = activity.findViewById(R.id.infopane_ans);
        resultView = activity.findViewById(R.id.res_disp);
        inputLabel = activity.findViewById(R.id.input_label);
    }

    public final void updateDisplay()
    {
        View memView = (View) this.memView;
        TextView res = (TextView) resultView;
        TextView inpl = (TextView) inputLabel;
        TextView ansView = (TextView) this.ansView;
        TextView unitView = (TextView) this.unitView;
        // GONE is the default; when a base label exists, hidden memory and answer slots become
        // INVISIBLE instead, keeping their space.
        int visibility = View.GONE;
        String baseLabel = AppGlobals.currentMode.getBaseLabel();
        if (baseLabel == null)
        {
            unitView.setVisibility(visibility);
        } else
        {
            unitView.setVisibility(View.VISIBLE);
            unitView.setText(baseLabel);
        }
        // The memory indicator is visible only when a memory view exists and holds a value.
        if (AppGlobals.memoryView != null && AppGlobals.memoryView.value != null)
        {
            memView.setVisibility(View.VISIBLE);
        } else
        {
            if (baseLabel != null)
            {
                visibility = View.INVISIBLE;
            }
            memView.setVisibility(visibility);
        }
        if (ansView != null && AppGlobals.displayHelper != null)
        {
            // ANS shows while a result is displayed and not selected; otherwise WOP shows when
            // operation priority is off, and the slot hides when it is on.
            if (AppGlobals.displayHelper.resultShown && !AppGlobals.displayHelper.selectResult)
            {
                ansView.setText("ANS");
                ansView.setVisibility(View.VISIBLE);
            } else if (AppSettings.operationsPriority)
            {
                int vis = View.GONE;
                if (baseLabel != null)
                {
                    vis = View.INVISIBLE;
                }
                ansView.setVisibility(vis);
            } else
            {
                ansView.setText("WOP");
                ansView.setVisibility(View.VISIBLE);
            }
        }
        baseLabel = AppGlobals.currentMode.getRadixName();
        if (baseLabel == null)
        {
            inpl.setVisibility(View.GONE);
        } else
        {
            inpl.setVisibility(View.VISIBLE);
            // Each "I" gains surrounding spaces, so "XIY" would read "X I Y".
            inpl.setText(baseLabel.replace("I", " I "));
        }
        baseLabel = AppGlobals.currentMode.getSecondaryName();
        if (baseLabel == null)
        {
            res.setVisibility(View.GONE);
        } else
        {
            res.setVisibility(View.VISIBLE);
            res.setText(baseLabel.replace("I", " I "));
        }
    }

    @Override
    public final String toString()
    {
        switch (kind)
        {
        default:
            return super.toString();
        case 1:
            List list = (List) inputLabel;
            StringBuilder text = new StringBuilder();
            // Certificates are a list of lists of byte arrays; each array is Base64-encoded in
            // quotes, with brackets around each inner list.
            text.append("FontRequest {mProviderAuthority: " + unitView + ", mProviderPackage: " + ansView + ", mQuery: " + resultView + ", mCertificates:");
            for (int i = 0; i < list.size(); i++)
            {
                text.append(" [");
                List list2 = (List) list.get(i);
                for (int j = 0; j < list2.size(); j++)
                {
                    text.append(" \"");
                    text.append(Base64.encodeToString((byte[]) list2.get(j), Base64.DEFAULT));
                    text.append("\"");
                }
                text.append(" ]");
            }
            return text.append("}mCertificatesArray: 0").toString();
        }
    }

    public InfoPanel(String authority, String providerPackage, String query, List certificates)
    {
        kind = 1;
        // The getClass() calls act as null checks: null authority, package or certificates throw
        // NullPointerException, while query may be null.
        authority.getClass();
        unitView = authority;
        providerPackage.getClass();
        ansView = providerPackage;
        resultView = query;
        certificates.getClass();
        inputLabel = certificates;
        // memView holds an identifier joining authority, package and query with hyphens, e.g.
        // "a-b-c".
        memView = (new StringBuilder(authority)).append("-").append(providerPackage).append("-").append(query).toString();
    }
}
