package app.host;

import androidx.fragment.app.Fragment;

/**
 * The fragment that hosts the data holders (WorkerFragment).
 */
public class AdapterHost extends Fragment {
}
