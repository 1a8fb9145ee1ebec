/*
 * Shows one side of the car: from the points passed in its arguments it keeps those on that side,
 * lists their labels as single-choice rows, and lets the user pick one or add a new one through a
 * zoom screen. Picking or adding sets the point on the host activity, checks its row and rebuilds
 * the host's menu. The issues list and the adapter are filled together, one entry each, so a row
 * position is also an index into issues.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.mobeemonaco.R;

import java.util.ArrayList;

import ui.activity.ActivityDeclarIssue;
import ui.activity.ActivityDeclarIssueZoom;

/**
 * One side of the car in the damage declaration: its picture, the damages already known on that
 * side to pick from, and a button to place a new one.
 */
public class CarIssueFragment extends BaseFragment {
    /**
     * Request code that ties the zoom screen's result back to this fragment in onActivityResult.
     */
    private static final int REQUEST_ZOOM = 4121;
    private ViewSide side;
    /**
     * Points of this side only, in the same order as the adapter's rows.
     */
    private final ArrayList<LocationPoint> issues = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_car_issue, container, false);
        side = getArguments().getParcelable("extra_carviewtype");
        ArrayList<LocationPoint> all = getArguments().getParcelableArrayList("extra_carissuelist");
        adapter = new ArrayAdapter<>(host, android.R.layout.simple_list_item_single_choice);
        if (all != null) {
            for (LocationPoint issue : all) {
                if (issue.side == side) {
                    issues.add(issue);
                    adapter.add(issue.typeStr);
                }
            }
        }
        // The front picture is the default, kept for Front and for any side the switch doesn't
        // list.
        int picture = R.drawable.img_issue_frontview;
        switch (side) {
            case Left: picture = R.drawable.img_issue_leftview; break;
            case Right: picture = R.drawable.img_issue_rightview; break;
            case Back: picture = R.drawable.img_issue_backview; break;
            default: break;
        }
        ((ImageView) view.findViewById(R.id.image)).setImageResource(picture);
        list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                choose(issues.get(position));
            }
        });
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zoom screen starts from a new point on this side with no id or label, and
                // returns the placed point under the same extra key.
                Intent intent = new Intent(host, ActivityDeclarIssueZoom.class).putExtra("extra_carissue", new LocationPoint(side));
                startActivityForResult(intent, REQUEST_ZOOM);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Data is read only for this request code on RESULT_OK; other codes and cancelled results
        // go to the parent.
        if (requestCode == REQUEST_ZOOM && resultCode == Activity.RESULT_OK) {
            LocationPoint issue = data.getParcelableExtra("extra_carissue");
            issues.add(issue);
            adapter.add(issue.typeStr);
            choose(issue);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The damage the declaration will send. */
    private void choose(LocationPoint issue) {
        ((ActivityDeclarIssue) host).carIssue = issue;
        // issues holds the very objects passed here, so indexOf finds the row, and that index
        // matches the adapter row because both were filled in step.
        list.setItemChecked(issues.indexOf(issue), true);
        // Rebuilds the host's options menu after carIssue has changed.
        host.supportInvalidateOptionsMenu();
    }
}
