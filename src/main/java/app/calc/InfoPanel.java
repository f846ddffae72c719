package app.calc;

import android.app.Activity;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import app.core.AppSettings;
import my.android.procalc.R;

/**
 * Serves two roles chosen by kind: 0 holds the info-pane views, 1 holds font request strings and a
 * certificate list.
 */
public final class InfoPanel
{

    public final Object unitView;
    public final Object memView;
    public final Object ansView;
    public final Object resultView;
    public final Object inputLabel;
    public final int kind;

    public InfoPanel(Activity activity)
    {
        kind = 0;
        unitView = (TextView)activity.findViewById(R.id.infopane_unit);
        memView = activity.findViewById(R.id.infopane_mem);
        ansView = (TextView)activity.findViewById(R.id.infopane_ans);
        resultView = (TextView)activity.findViewById(R.id.res_disp);
        inputLabel = (TextView)activity.findViewById(R.id.input_label);
    }

    public final void updateDisplay()
    {
        View memView = (View) this.memView;
        TextView res = (TextView) resultView;
        TextView inpl = (TextView) inputLabel;
        TextView ansView = (TextView) this.ansView;
        TextView unitView = (TextView) this.unitView;
        // Visibility 8 removes a view from layout, 4 hides it but keeps its space, and 0 shows it.
        byte visibility = 8;
        String baseLabel = AppGlobals.currentMode.getBaseLabel();
        if (baseLabel == null)
        {
            unitView.setVisibility(visibility);
        } else
        {
            unitView.setVisibility(0);
            unitView.setText(baseLabel);
        }
        if (AppGlobals.memoryView != null && (BigDecimal) AppGlobals.memoryView.value != null)
        {
            memView.setVisibility(0);
        } else
        {
            // With a base label shown, the memory indicator is invisible rather than gone so its
            // slot is kept; the ANS slot does the same.
            if (baseLabel != null)
            {
                visibility = 4;
            }
            memView.setVisibility(visibility);
        }
        if (ansView != null && AppGlobals.displayHelper != null)
        {
            // ANS marks a shown result that is not selected; otherwise nothing shows with
            // operation priority on, and WOP shows with it off.
            if (AppGlobals.displayHelper.resultShown && !AppGlobals.displayHelper.selectResult)
            {
                ansView.setText("ANS");
                ansView.setVisibility(0);
            } else if (AppSettings.operationsPriority)
            {
                int vis = 8;
                if (baseLabel != null)
                {
                    vis = 4;
                }
                ansView.setVisibility(vis);
            } else
            {
                ansView.setText("WOP");
                ansView.setVisibility(0);
            }
        }
        baseLabel = AppGlobals.currentMode.getRadixName();
        if (baseLabel == null)
        {
            inpl.setVisibility(8);
        } else
        {
            inpl.setVisibility(0);
            // Each "I" gets spaces around it, e.g. "AIB" becomes "A I B".
            inpl.setText(baseLabel.replace("I", " I "));
        }
        baseLabel = AppGlobals.currentMode.getSecondaryName();
        if (baseLabel == null)
        {
            res.setVisibility(8);
        } else
        {
            res.setVisibility(0);
            res.setText(baseLabel.replace("I", " I "));
        }
    }

    @Override
    public final String toString()
    {
        // Only kind 1 builds the FontRequest text; each certificate is Base64 encoded, and each
        // inner list is bracketed.
        switch (kind)
        {
        default:
            return super.toString();
        case 1:
            List list = (List) inputLabel;
            StringBuilder makeErrorMessage = new StringBuilder();
            makeErrorMessage.append("FontRequest {mProviderAuthority: " + (String) unitView + ", mProviderPackage: " + (String) ansView + ", mQuery: " + (String) resultView + ", mCertificates:");
            for (int i = 0; i < list.size(); i++)
            {
                makeErrorMessage.append(" [");
                List list2 = (List) list.get(i);
                for (int j = 0; j < list2.size(); j++)
                {
                    makeErrorMessage.append(" \"");
                    makeErrorMessage.append(Base64.encodeToString((byte[]) list2.get(j), 0));
                    makeErrorMessage.append("\"");
                }
                makeErrorMessage.append(" ]");
            }
            return makeErrorMessage.append("}mCertificatesArray: 0").toString();
        }
    }

    public InfoPanel(String authority, String providerPackage, String query, List certificates)
    {
        kind = 1;
        // getClass() throws NullPointerException for a null authority, package or certificate
        // list; query is not checked.
        authority.getClass();
        unitView = authority;
        providerPackage.getClass();
        ansView = providerPackage;
        resultView = query;
        certificates.getClass();
        inputLabel = certificates;
        // Joins the three strings with dashes, e.g. "a", "b", "c" gives "a-b-c"; a null query
        // appends "null".
        memView = (new StringBuilder(authority)).append("-").append(providerPackage).append("-").append(query).toString();
    }
}
