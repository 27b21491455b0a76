package lorveren.launch.task;

public interface DownloadListener {
}
